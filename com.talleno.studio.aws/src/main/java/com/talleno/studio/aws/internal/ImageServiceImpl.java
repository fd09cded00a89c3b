/*
 * Wraps AMI listing, registration and launch-permission calls on the inherited EC2 client.
 * describeImages keeps the unfiltered image list in a cache and filters it by type prefix on each
 * call; the cache is reloaded when a caller bypasses it or after setServices clears it.
 * Registering and deregistering notify image listeners on the UI thread via asyncExec. Permission
 * changes use syncExec, so the caller waits until each permission listener has run.
 */
package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.EC2ImageListener;
import com.talleno.studio.aws.ImagePermissionListener;
import com.talleno.studio.aws.ImageService;
import com.talleno.studio.aws.ImageType;
import com.xerox.amazonws.ec2.DescribeImageAttributeResult;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageAttribute;
import com.xerox.amazonws.ec2.ImageDescription;
import com.xerox.amazonws.ec2.ImageListAttribute;
import com.xerox.amazonws.ec2.ImageListAttributeItem;
import com.xerox.amazonws.ec2.Jec2;
import com.xerox.amazonws.ec2.LaunchPermissionAttribute;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jets3t.service.S3Service;

/**
 * @see ImageService
 * 
 * 
 */
public class ImageServiceImpl extends AbstractEC2Service implements ImageService {

	private ArrayList<EC2ImageListener> m_ImageListeners;

	private ArrayList<ImagePermissionListener> m_ImagePermissionListeners;

	/**
	 * Null means not loaded. Otherwise it holds every image from the last unfiltered
	 * describeImages call.
	 */
	private List<ImageDescription> m_ImageCache;

	/**
	 * Constructor
	 */
	public ImageServiceImpl() {

		m_ImageListeners = new ArrayList<EC2ImageListener>();
		m_ImagePermissionListeners = new ArrayList<ImagePermissionListener>();
	}

	/**
	 * @see ImageService#describeImages(ImageType, boolean)
	 */
	public List<ImageDescription> describeImages( ImageType aType, boolean aCache ) throws EC2Exception {

		// A type prefix p becomes "p-", so only image ids starting with "p-" are kept.
		String prefix = aType.getPrefix() + "-";

		ArrayList<ImageDescription> result = new ArrayList<ImageDescription>();

		// Only request all the images in a underlying amazon implementation when
		// either it hasn't been done yet or when it was requested not to use
		// the internal cache
		if ( m_ImageCache == null || !aCache )
			m_ImageCache = getJEC2().describeImages( new String[0] );

		// The filter runs on the cached list whether it was just loaded or reused, and results go
		// into a new list.
		for ( ImageDescription id: m_ImageCache ) {

			if ( id.getImageId().startsWith( prefix ) )
				result.add( id );
		}

		// Empty when no image id matches the prefix.
		return result;
	}

	@Override
	public void setServices( Jec2 aJEC2, S3Service aS3 ) {

		super.setServices( aJEC2, aS3 );

		// Clearing the cache makes the next describeImages reload with the new client, even when
		// aCache is true.
		m_ImageCache = null;
	}

	/**
	 * @see ImageService#describeLaunchPermissions(String)
	 */
	public List<ImageListAttributeItem> describeLaunchPermissions( String aImageId ) throws EC2Exception {

		final DescribeImageAttributeResult result = getJEC2().describeImageAttribute( aImageId,
		        ImageAttribute.ImageAttributeType.launchPermission );

		// Copies the items into a new ArrayList for the caller.
		return new ArrayList<ImageListAttributeItem>( result.getImageListAttribute().getImageListAttributeItems() );
	}

	/**
	 * @see ImageService#registerImage(String)
	 */
	public void registerImage( String aManifestPath ) throws EC2Exception {

		// Looks the new image up by its returned id; the cache is not updated, so a cached
		// describeImages omits it until reloaded.
		String imageId = getJEC2().registerImage( aManifestPath );

		List<ImageDescription> images = getJEC2().describeImages( new String[] { imageId } );

		// One event per description returned, so nothing fires if the lookup finds nothing.
		for ( final ImageDescription image: images )
			fireImageRegisterd( image );
	}

	/**
	 * @see ImageService#deregisterImage(ImageDescription)
	 */
	public void deregisterImage( ImageDescription aImage ) throws EC2Exception {

		getJEC2().deregisterImage( aImage.getImageId() );

		// The caller's description is passed on as is, and the cache still lists the image until
		// it is reloaded.
		fireImageDeregistered( aImage );
	}

	/**
	 * @see ImageService#addLaunchPermission(String,
	 *      LaunchPermissionAttribute)
	 */
	public void addLaunchPermission( String aImageId, LaunchPermissionAttribute aAttribute ) throws EC2Exception {

		getJEC2().modifyImageAttribute( aImageId, aAttribute, Jec2.ImageListAttributeOperationType.add );

		fireImagePermissionChanged( aImageId );
	}

	/**
	 * @see ImageService#removeLaunchPermission(String,
	 *      LaunchPermissionAttribute)
	 */
	public void removeLaunchPermission( String aImageId, LaunchPermissionAttribute aAttribute ) throws EC2Exception {

		getJEC2().modifyImageAttribute( aImageId, aAttribute, Jec2.ImageListAttributeOperationType.remove );

		fireImagePermissionChanged( aImageId );
	}

	/**
	 * @see ImageService#resetLaunchPermissions(String)
	 */
	public void resetLaunchPermissions( String aImageId ) throws EC2Exception {

		getJEC2().resetImageAttribute( aImageId, ImageAttribute.ImageAttributeType.launchPermission );

		fireImagePermissionChanged( aImageId );
	}

	/**
	 * @see ImageService#setPublicLaunchPermission(String)
	 */
	public void setPublicLaunchPermission( String aImageId ) throws EC2Exception {

		// Resets first, so prior explicit permissions are removed before group "all" is added. If
		// the add then throws, the image stays reset and no event fires.
		getJEC2().resetImageAttribute( aImageId, ImageAttribute.ImageAttributeType.launchPermission );

		LaunchPermissionAttribute lpa = new LaunchPermissionAttribute();

		lpa.addImageListAttributeItem( ImageListAttribute.ImageListAttributeItemType.group, "all" );

		getJEC2().modifyImageAttribute( aImageId, lpa, Jec2.ImageListAttributeOperationType.add );

		fireImagePermissionChanged( aImageId );
	}

	/**
	 * @see ImageService#addImageListener(EC2ImageListener)
	 */
	public void addImageListener( EC2ImageListener aListener ) {

		m_ImageListeners.add( aListener );
	}

	/**
	 * @see ImageService#removeImageListener(EC2ImageListener)
	 */
	public void removeImageListener( EC2ImageListener aListener ) {

		m_ImageListeners.remove( aListener );
	}

	/**
	 * @see ImageService#addImagePermissionListener(ImagePermissionListener)
	 */
	public void addImagePermissionListener( ImagePermissionListener aListener ) {

		m_ImagePermissionListeners.add( aListener );
	}

	/**
	 * @see ImageService#removeImagePermissionListener(ImagePermissionListener)
	 */
	public void removeImagePermissionListener( ImagePermissionListener aListener ) {

		m_ImagePermissionListeners.remove( aListener );
	}

	/**
	 * Queued on the UI thread through asyncExec, so the register call returns before listeners
	 * run.
	 */
	private void fireImageRegisterd( final ImageDescription aImage ) {

		for ( final EC2ImageListener listener: m_ImageListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.imageRegistered( aImage );
				}
			} );
		}
	}

	private void fireImageDeregistered( final ImageDescription aImage ) {

		for ( final EC2ImageListener listener: m_ImageListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.imageDeregistered( aImage );
				}
			} );
		}
	}

	private void fireImagePermissionChanged( final String aImageId ) {

		for ( final ImagePermissionListener listener: m_ImagePermissionListeners ) {

			// syncExec blocks the caller until the listener has run on the UI thread, and from the
			// UI thread it runs directly.
			Display.getDefault().syncExec( new Runnable() {

				public void run() {

					listener.permissionChanged( aImageId );
				}
			} );
		}
	}
}
