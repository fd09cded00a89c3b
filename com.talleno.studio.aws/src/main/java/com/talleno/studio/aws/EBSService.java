/*
 * Declares listing, creation and deletion of EBS volumes and snapshots, attaching and detaching
 * volumes, and listener registration.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.AttachmentInfo;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.SnapshotInfo;
import com.xerox.amazonws.ec2.VolumeInfo;

import java.util.Collection;

public interface EBSService {
	
	/**
	 * Status strings for comparing against reported states: AVAILABLE and IN_USE for volumes,
	 * SNAPSHOT_COMPLETED for snapshots.
	 */
	public static final String AVAILABLE = "available"; //$NON-NLS-1$
	
	public static final String IN_USE = "in-use"; //$NON-NLS-1$
	
	public static final String SNAPSHOT_COMPLETED = "completed"; //$NON-NLS-1$

	void addEBSServiceListener(EBSServiceListener aListener);

	void removeEBSServiceListener(EBSServiceListener aListener);

	Collection<VolumeInfo> describeVolumes() throws EC2Exception;

	/**
	 * Size is in gigabytes; the snapshot argument is named optional.
	 */
	VolumeInfo createVolume(int aSizeInGb, String aOptionalSnapshot,
			String aAvailabilityZone) throws EC2Exception;

	/**
	 * Deletion takes a VolumeInfo, while attach, detach and snapshot creation take volume ids as
	 * strings.
	 */
	void deleteVolume(VolumeInfo aVolume) throws EC2Exception;

	Collection<SnapshotInfo> describeSnapshots() throws EC2Exception;

	AttachmentInfo attachVolume(String aVolume, String aInstance, String aDevice)
			throws EC2Exception;

	AttachmentInfo detachVolume(String aVolume, String aInstance, String aDevice, boolean aForce)
			throws EC2Exception;

	SnapshotInfo createSnapshot(String aVolume) throws EC2Exception;

	void deleteSnapshot(String aSnapshot) throws EC2Exception;

}
