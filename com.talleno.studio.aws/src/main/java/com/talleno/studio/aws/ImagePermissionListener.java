/*
 * A single callback that names, by id, the image whose permissions changed.
 */
package com.talleno.studio.aws;

public interface ImagePermissionListener {

	void permissionChanged(String aImageId);
}
