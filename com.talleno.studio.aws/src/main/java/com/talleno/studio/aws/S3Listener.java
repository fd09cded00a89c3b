/*
 * Callbacks for bucket creation, deletion and emptying, and for object creation, update or
 * deletion.
 */
package com.talleno.studio.aws;

public interface S3Listener {

	void onBucketCreated(WS3Bucket aBucket);

	void onBucketDeleted(WS3Bucket aBucket);

	void onObjectCreatedOrUpdated(WS3Object aObject);

	void onObjectDeleted(WS3Object aObject);
	
	void onBucketEmptied(WS3Bucket aBucket);
}
