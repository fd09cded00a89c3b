/*
 * Declares S3 bucket and object operations over the jets3t model types, with S3Listener
 * registration. Listings return WS3Bucket and WS3Object wrappers, which compare by name, while the
 * single-item methods take and return the raw S3Bucket and S3Object.
 */
package com.talleno.studio.aws;

import java.util.Collection;

import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;

public interface S3Service {

	void addS3Listener(S3Listener aListener);

	void removeS3Listener(S3Listener aListener);

	Collection<WS3Bucket> listAllBuckets() throws S3ServiceException;

	Collection<WS3Object> listObjects(S3Bucket aBucket) throws S3ServiceException;

	/**
	 * This overload narrows the listing to keys that start with the prefix, grouping them by the
	 * delimiter.
	 */
	Collection<WS3Object> listObjects(S3Bucket aBucket, String aNamePrefix,
			String aPathDelimiter) throws S3ServiceException;

	/**
	 * The only bucket method here that declares no S3ServiceException.
	 */
	boolean isBucketNameValidDNSName(String aName);

	S3Bucket createBucket(String aName, String aRegionName)
			throws S3ServiceException;

	boolean existsBucket(String aName) throws S3ServiceException;

	/**
	 * Deletion takes just the bucket name, while emptyBucket takes the model bucket.
	 */
	void deleteBucket(String aName) throws S3ServiceException;

	void putObject(S3Object aObject) throws S3ServiceException;

	S3Object getObject(S3Object aObject) throws S3ServiceException;

	S3Object getObjectDetails(S3Object aObject) throws S3ServiceException;

	boolean existsObject(S3Object aObject) throws S3ServiceException;

	void deleteObject(S3Object aObject) throws S3ServiceException;

	void emptyBucket(S3Bucket aBucket) throws S3ServiceException;
}
