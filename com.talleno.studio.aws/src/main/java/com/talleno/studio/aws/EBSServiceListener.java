/*
 * Callbacks carry no details, so a listener must query EBSService to learn the new volume or
 * snapshot lists.
 */
package com.talleno.studio.aws;

public interface EBSServiceListener {
	
	void onVolumesChanged();
	
	void onSnapshotsChanged();
}
