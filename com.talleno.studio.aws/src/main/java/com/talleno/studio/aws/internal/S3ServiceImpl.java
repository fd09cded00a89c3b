/*
 * Wraps the jets3t client from the base service for bucket and object work, turns its results into
 * WS3Bucket and WS3Object, and reports each change to registered S3 listeners. Listings stamp each
 * object with its bucket name. putObject, getObject, getObjectDetails, deleteObject and
 * existsObject build their requests from that name and the key, so objects must come from these
 * listings or already carry the name. Events fire synchronously on the calling thread after the
 * remote call returns, so a failed call throws and fires nothing.
 */
package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.S3Listener;
import com.talleno.studio.aws.S3Service;
import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.aws.WS3Object;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;

public class S3ServiceImpl extends AbstractEC2Service implements S3Service
{
	private ArrayList<S3Listener> m_Listeners = new ArrayList<S3Listener>();

	public Collection<WS3Bucket> listAllBuckets() throws S3ServiceException
	{
		final S3Bucket[] buckets = getS3().listAllBuckets();
		final ArrayList<WS3Bucket> result = new ArrayList<WS3Bucket>(buckets.length);
		for (final S3Bucket bucket : buckets)
		{
			result.add(new WS3Bucket(bucket));
		}
		return result;
	}

	public Collection<WS3Object> listObjects(final S3Bucket aBucket) throws S3ServiceException
	{
		final S3Object[] objects = getS3().listObjects(aBucket);
		final ArrayList<WS3Object> result = new ArrayList<WS3Object>(objects.length);
		for (final S3Object object : objects)
		{
			// Listing results are given the bucket name here, so later calls that read
			// getBucketName can address them.
			object.setBucketName(aBucket.getName());
			result.add(new WS3Object(object));
		}
		return result;
	}

	public Collection<WS3Object> listObjects(final S3Bucket aBucket, final String aPrefix, final String aDelimiter) throws S3ServiceException
	{
		// A prefix and delimiter narrow the listing on the server; for example, prefix "logs/"
		// with delimiter "/" returns keys directly under logs/ rather than deeper ones.
		final S3Object[] objects = getS3().listObjects(aBucket, aPrefix, aDelimiter);
		final ArrayList<WS3Object> result = new ArrayList<WS3Object>(objects.length);
		for (final S3Object object : objects)
		{
			object.setBucketName(aBucket.getName());
			result.add(new WS3Object(object));
		}
		return result;
	}

	public boolean isBucketNameValidDNSName(final String aName)
	{
		return org.jets3t.service.S3Service.isBucketNameValidDNSName(aName);
	}
	
	public S3Bucket createBucket(final String aName, String aLocation) throws S3ServiceException
	{
		final S3Bucket bucket = new S3Bucket(aName, aLocation);
		getS3().createBucket(bucket);
		// The location is set on the bucket again after the create call, so both the caller and
		// the created event see aLocation.
		bucket.setLocation(aLocation);
		fireBucketCreated(new WS3Bucket(bucket));
		return bucket;
	}

	public void deleteBucket(final String aName) throws S3ServiceException
	{
		getS3().deleteBucket(aName);
		// Listeners receive a bucket built from the name alone.
		fireBucketDeleted(new WS3Bucket(new S3Bucket(aName)));
	}
	
	public void emptyBucket(final S3Bucket aBucket) throws S3ServiceException
	{
		// Deletes one object per request from a single listing; if a delete fails partway, the
		// earlier deletions stay and no emptied event fires.
		for (final S3Object object : getS3().listObjects(aBucket))
		{
			getS3().deleteObject(aBucket, object.getKey());
		}
		fireBucketEmptied(new WS3Bucket(aBucket));
	}

	public void putObject(final S3Object aObject) throws S3ServiceException
	{
		final S3Object created = getS3().putObject(aObject.getBucketName(), aObject);
		// The object returned by the upload is stamped with the input's bucket name, so listeners
		// and later calls can address it.
		created.setBucketName(aObject.getBucketName());
		fireObjectCreatedOrUpdated(new WS3Object(created));
	}

	public S3Object getObject(final S3Object aObject) throws S3ServiceException
	{
		// Fetches the object together with its data, while getObjectDetails below fetches only its
		// metadata.
		return getS3().getObject(new S3Bucket(aObject.getBucketName()), aObject.getKey());
	}

	public S3Object getObjectDetails(final S3Object aObject) throws S3ServiceException
	{
		return getS3().getObjectDetails(new S3Bucket(aObject.getBucketName()), aObject.getKey());
	}
	
	public void deleteObject(final S3Object aObject) throws S3ServiceException
	{
		getS3().deleteObject(aObject.getBucketName(), aObject.getKey());
		fireObjectDeleted(new WS3Object(aObject));
	}

	private void fireObjectDeleted(WS3Object aObject)
	{
		for (S3Listener listener : m_Listeners)
		{
			listener.onObjectDeleted(aObject);
		}
	}
	
	private void fireObjectCreatedOrUpdated(WS3Object aObject)
	{
		for (S3Listener listener : m_Listeners)
		{
			listener.onObjectCreatedOrUpdated(aObject);
		}
	}
	
	private void fireBucketCreated(WS3Bucket aBucket)
	{
		for (S3Listener listener : m_Listeners)
		{
			listener.onBucketCreated(aBucket);
		}
	}
	
	private void fireBucketDeleted(WS3Bucket aBucket)
	{
		for (S3Listener listener : m_Listeners)
		{
			listener.onBucketDeleted(aBucket);
		}
	}
	
	private void fireBucketEmptied(WS3Bucket aBucket)
	{
		for (S3Listener listener : m_Listeners)
		{
			listener.onBucketEmptied(aBucket);
		}
	}

	public void addS3Listener(S3Listener aListener)
	{
		m_Listeners.add(aListener);
	}
	
	public void removeS3Listener(S3Listener aListener)
	{
		m_Listeners.remove(aListener);
	}

	public boolean existsBucket(String aName) throws S3ServiceException
	{
		// Reports whether jets3t can reach the bucket with the current client.
		return getS3().isBucketAccessible(aName);
	}

	public boolean existsObject(S3Object aObject) throws S3ServiceException
	{
		try
		{
			// Uses getObject rather than getObjectDetails, so a successful check also requests the
			// object's data; its stream is closed at once, which hands the connection back.
			getS3().getObject(new S3Bucket(aObject.getBucketName()), aObject.getKey()).closeDataInputStream();
			return true;
		}
		catch (IOException e)
		{
			// The object was found; only closing its data stream failed.
			return true;
		}
		catch (S3ServiceException e)
		{
			// Only a missing-key error counts as absence; any other S3 error reaches the caller
			// unchanged.
			if ("NoSuchKey".equals(e.getS3ErrorCode())) //$NON-NLS-1$
			{
				return false;
			}
			else
			{
				throw e;
			}
		}
	}

}
