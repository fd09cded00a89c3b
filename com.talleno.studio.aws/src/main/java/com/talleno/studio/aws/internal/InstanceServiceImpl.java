/*
 * Lists and controls EC2 instances through the inherited client and caches the availability zones.
 * describeInstances flattens reservations into one instance list, and startInstance maps a start
 * configuration onto runInstances. Starting and terminating notify listeners later on the UI
 * thread through asyncExec; rebooting fires nothing. setServices drops the zone cache so the next
 * lookup uses the new client.
 */
package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.EC2InstanceListener;
import com.talleno.studio.aws.InstanceService;
import com.talleno.studio.aws.InstanceStartConfiguration;
import com.xerox.amazonws.ec2.AvailabilityZone;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.Jec2;
import com.xerox.amazonws.ec2.ReservationDescription;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;
import com.xerox.amazonws.ec2.TerminatingInstanceDescription;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jets3t.service.S3Service;

/**
 * @see InstanceService
 * 
 * 
 */
public class InstanceServiceImpl extends AbstractEC2Service implements InstanceService {

	private ArrayList<EC2InstanceListener> m_InstanceListeners;

	/**
	 * Null until the first describeAvailabilityZones succeeds; the same list is then returned
	 * until setServices clears it.
	 */
	private List<AvailabilityZone> m_AvailabilityZones;

	/**
	 * Constructor
	 */
	public InstanceServiceImpl() {

		m_InstanceListeners = new ArrayList<EC2InstanceListener>();
	}

	/**
	 * @see InstanceService#describeInstances()
	 */
	public List<Instance> describeInstances() throws EC2Exception {

		// For example, two reservations holding 1 and 3 instances give a list of 4 entries.
		ArrayList<Instance> result = new ArrayList<Instance>();

		for ( ReservationDescription rd: getJEC2().describeInstances( new String[0] ) )
			result.addAll( rd.getInstances() );

		return result;
	}

	/**
	 * @see InstanceService#startInstance(InstanceStartConfiguration)
	 */
	public void startInstance( final InstanceStartConfiguration aConfiguration ) throws EC2Exception {

		// The security groups are copied into a new list before they are passed to runInstances.
		List<String> groups = new ArrayList<String>( aConfiguration.getSecurityGroups() );

		// A null availability zone is passed as an empty string, and the minimum and maximum
		// counts come straight from the configuration.
		final ReservationDescription reservation = getJEC2().runInstances( aConfiguration.getImageId(),
		        aConfiguration.getMinimumInstances(), aConfiguration.getMaximumInstances(), groups,
		        aConfiguration.getUserData(), aConfiguration.getKeypairName(),
		        aConfiguration.isPublicNetworkAddress(), aConfiguration.getInstanceType(),
		        aConfiguration.getAvailabilityZone() != null ? aConfiguration.getAvailabilityZone() : "",
		        aConfiguration.getKernelId(), aConfiguration.getRamdiskId(), null );

		// One event for the whole reservation; listeners receive its instance list.
		fireInstanceStarted( reservation );
	}

	/**
	 * @see InstanceService#describeAvailabilityZones()
	 */
	public List<AvailabilityZone> describeAvailabilityZones() throws EC2Exception {

		// If the call throws, the field stays null and the next call tries again.
		if ( m_AvailabilityZones == null )
			m_AvailabilityZones = getJEC2().describeAvailabilityZones( null );

		return m_AvailabilityZones;
	}

	@Override
	public void setServices( Jec2 aJEC2, S3Service aS3 ) {

		super.setServices( aJEC2, aS3 );

		m_AvailabilityZones = null;
	}

	/**
	 * @see InstanceService#rebootInstances(List)
	 */
	public void rebootInstances( List<String> aIDs ) throws EC2Exception {

		// No listener is notified for reboots.
		getJEC2().rebootInstances( aIDs );
	}

	/**
	 * @see InstanceService#terminateInstances(List)
	 */
	public void terminateInstances( List<String> aIDs ) throws EC2Exception {

		// Listeners receive the termination results returned by the call; if it throws, nothing
		// fires.
		fireInstanceTerminated( getJEC2().terminateInstances( aIDs ) );
	}

	/**
	 * @see InstanceService#addInstanceListener(EC2InstanceListener)
	 */
	public void addInstanceListener( EC2InstanceListener aListener ) {

		m_InstanceListeners.add( aListener );
	}

	/**
	 * @see InstanceService#removeInstanceListener(EC2InstanceListener)
	 */
	public void removeInstanceListener( EC2InstanceListener aListener ) {

		m_InstanceListeners.remove( aListener );
	}

	/**
	 * Each listener is queued separately on the UI thread, so startInstance returns before any of
	 * them run.
	 */
	private void fireInstanceStarted( final ReservationDescription aReservation ) {

		for ( final EC2InstanceListener listener: m_InstanceListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.instanceStarted( aReservation.getInstances() );
				}
			} );
		}
	}

	private void fireInstanceTerminated( final List<TerminatingInstanceDescription> aTerminated ) {

		for ( final EC2InstanceListener listener: m_InstanceListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.instanceTerminated( aTerminated );
				}
			} );
		}
	}
}
