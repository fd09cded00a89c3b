/*
 * Wraps the EBS volume and snapshot calls on the EC2 client inherited from AbstractEC2Service and
 * tells registered listeners after each change. Creating, deleting, attaching or detaching a
 * volume fires onVolumesChanged; creating or deleting a snapshot fires onSnapshotsChanged; the
 * describe calls fire nothing. Listeners are called directly on the caller's thread, after the EC2
 * call returns, so an EC2Exception skips the notification.
 */
package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.EBSService;
import com.talleno.studio.aws.EBSServiceListener;
import com.xerox.amazonws.ec2.AttachmentInfo;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.SnapshotInfo;
import com.xerox.amazonws.ec2.VolumeInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * @see EBSService
 * 
 * 
 */
public class EBSServiceImpl extends AbstractEC2Service implements EBSService {

	/**
	 * Iterated with for-each during notification, so a listener must not add or remove listeners
	 * from inside its callback.
	 */
	private ArrayList<EBSServiceListener> m_Listeners;

	/**
	 * Constructor
	 */
	public EBSServiceImpl() {

		m_Listeners = new ArrayList<EBSServiceListener>();
	}

	/**
	 * @see EBSService#createVolume(int, String, String)
	 */
	public VolumeInfo createVolume( int aSize, String aSnapshotId, String aZone ) throws EC2Exception {

		// The size is passed as a decimal string, so 10 becomes "10".
		VolumeInfo volume = getJEC2().createVolume( String.valueOf( aSize ), aSnapshotId, aZone );

		// Reached only when the EC2 call returned without throwing, so listeners never hear about
		// a failed create.
		fireVolumesChangedEvent();

		return volume;
	}

	/**
	 * @see EBSService#deleteVolume(VolumeInfo)
	 */
	public void deleteVolume( VolumeInfo aVolume ) throws EC2Exception {

		// Only the volume id is taken from the given VolumeInfo.
		getJEC2().deleteVolume( aVolume.getVolumeId() );

		fireVolumesChangedEvent();
	}

	/**
	 * @see EBSService#attachVolume(String, String, String)
	 */
	public AttachmentInfo attachVolume( String aVolumeId, String aInstanceId, String aDevice ) throws EC2Exception {

		AttachmentInfo info = getJEC2().attachVolume( aVolumeId, aInstanceId, aDevice );

		fireVolumesChangedEvent();

		return info;
	}

	/**
	 * @see EBSService#detachVolume(String, String, String, boolean)
	 */
	public AttachmentInfo detachVolume( String aVolumeId, String aInstanceId, String aDevice, boolean aForce )
	        throws EC2Exception {

		AttachmentInfo info = getJEC2().detachVolume( aVolumeId, aInstanceId, aDevice, aForce );

		fireVolumesChangedEvent();

		return info;
	}

	/**
	 * @see EBSService#createSnapshot(String)
	 */
	public SnapshotInfo createSnapshot( String aVolumeId ) throws EC2Exception {

		SnapshotInfo snapshot = getJEC2().createSnapshot( aVolumeId );

		fireSnapshotChangedEvent();

		return snapshot;
	}

	/**
	 * @see EBSService#deleteSnapshot(String)
	 */
	public void deleteSnapshot( String aSnapshotId ) throws EC2Exception {

		getJEC2().deleteSnapshot( aSnapshotId );

		fireSnapshotChangedEvent();
	}

	/**
	 * @see EBSService#describeVolumes()
	 */
	public Collection<VolumeInfo> describeVolumes() throws EC2Exception {

		// Passes an empty id array instead of naming particular volumes.
		return getJEC2().describeVolumes( new String[0] );
	}

	/**
	 * @see EBSService#describeSnapshots()
	 */
	public Collection<SnapshotInfo> describeSnapshots() throws EC2Exception {

		return getJEC2().describeSnapshots( new String[0] );
	}

	/**
	 * @see EBSService#removeEBSServiceListener(EBSServiceListener)
	 */
	public void removeEBSServiceListener( EBSServiceListener aListener ) {

		m_Listeners.remove( aListener );
	}

	/**
	 * @see EBSService#addEBSServiceListener(EBSServiceListener)
	 */
	public void addEBSServiceListener( EBSServiceListener aListener ) {

		m_Listeners.add( aListener );
	}

	/**
	 * Runs each listener synchronously, so the calling method returns only after every listener
	 * has run.
	 */
	private void fireVolumesChangedEvent() {

		for ( EBSServiceListener listener: m_Listeners ) {

			listener.onVolumesChanged();
		}
	}

	private void fireSnapshotChangedEvent() {

		for ( EBSServiceListener listener: m_Listeners )
			listener.onSnapshotsChanged();
	}
}
