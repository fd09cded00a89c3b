/*
 * Declares image registration and deregistration, listing images by type, and launch permission
 * management. It has two listener kinds: EC2ImageListener for registration changes and
 * ImagePermissionListener for permission changes.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;
import com.xerox.amazonws.ec2.ImageListAttributeItem;
import com.xerox.amazonws.ec2.LaunchPermissionAttribute;

import java.util.List;

public interface ImageService {

	void addImageListener(EC2ImageListener aListener);

	void removeImageListener(EC2ImageListener aListener);

	void addImagePermissionListener(ImagePermissionListener aListener);
	
	void removeImagePermissionListener(ImagePermissionListener aListener);

	void registerImage(String aLocation) throws EC2Exception;

	void deregisterImage(ImageDescription aImage) throws EC2Exception;
	
	List<ImageListAttributeItem> describeLaunchPermissions(String aImageId)
			throws EC2Exception;

	/**
	 * aType picks one ImageType value, so one call lists images of a single kind.
	 */
	List<ImageDescription> describeImages(ImageType aType, boolean aUseCache)
			throws EC2Exception;

	/**
	 * Add and remove each handle one LaunchPermissionAttribute for one image id.
	 */
	void addLaunchPermission(String aImageId, LaunchPermissionAttribute aName)
			throws EC2Exception;

	void removeLaunchPermission(String aImageId, LaunchPermissionAttribute aName)
			throws EC2Exception;

	/**
	 * Reset and set-public act on an image's permissions as a whole instead of on one attribute.
	 */
	void resetLaunchPermissions(String aImageId) throws EC2Exception;

	void setPublicLaunchPermission(String aImageId) throws EC2Exception;

}
