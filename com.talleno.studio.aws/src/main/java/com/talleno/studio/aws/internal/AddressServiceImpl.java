package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.AddressService;
import com.talleno.studio.aws.EC2AddressListener;
import com.xerox.amazonws.ec2.AddressInfo;
import com.xerox.amazonws.ec2.EC2Exception;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;

/**
 * @see AddressService
 * 
 * 
 */
public class AddressServiceImpl extends AbstractEC2Service implements AddressService {

	/**
	 * Delay in milliseconds between a successful EC2 call and its listener notification (2000 ms =
	 * 2 s).
	 */
	private static final int SERVICE_LATENCY_DELAY = 2000;

	/**
	 * Copied on change, because the timer thread walks it while the UI thread may add or remove.
	 */
	private List<EC2AddressListener> m_AddressListeners;

	/**
	 * One daemon timer for all delayed notifications, so no thread is left behind per call or keeps
	 * the program from ending.
	 */
	private final Timer m_Timer = new Timer( true );

	/**
	 * Constructor
	 */
	public AddressServiceImpl() {

		m_AddressListeners = new CopyOnWriteArrayList<EC2AddressListener>();
	}

	/**
	 * @see AddressService#allocateAddress()
	 */
	public void allocateAddress() throws EC2Exception {

		// If the EC2 call throws, no timer task is scheduled and no event fires. The notification
		// comes from the timer thread and is then moved onto the UI thread.
		final String address = getJEC2().allocateAddress();

		// Wait for the EC2 service to assign the address before notifying
		m_Timer.schedule( new TimerTask() {

			@Override
			public void run() {

				fireAddressAllocated( address );
			}
		}, AddressServiceImpl.SERVICE_LATENCY_DELAY );
	}

	/**
	 * @see AddressService#releaseAddress(String)
	 */
	public void releaseAddress( final String aAddress ) throws EC2Exception {

		getJEC2().releaseAddress( aAddress );

		// Wait for the EC2 service to release the address before notifying
		m_Timer.schedule( new TimerTask() {

			@Override
			public void run() {

				fireAddressReleased( aAddress );
			}
		}, AddressServiceImpl.SERVICE_LATENCY_DELAY );
	}

	/**
	 * @see AddressService#describeAddresses()
	 */
	public List<AddressInfo> describeAddresses() throws EC2Exception {

		return getJEC2().describeAddresses( null );
	}

	/**
	 * @see AddressService#associateAddress(String, String)
	 */
	public void associateAddress( final String aInstance, final String aPublicIp ) throws EC2Exception {

		// The instance and IP are captured as final values, so the delayed event reports exactly
		// what was requested.
		getJEC2().associateAddress( aInstance, aPublicIp );

		// Wait for the EC2 service to associate fully
		m_Timer.schedule( new TimerTask() {

			@Override
			public void run() {

				fireAddressAssociated( aInstance, aPublicIp );
			}
		}, AddressServiceImpl.SERVICE_LATENCY_DELAY );
	}

	/**
	 * @see AddressService#disassociateAddress(String)
	 */
	public void disassociateAddress( final String aPublicIp ) throws EC2Exception {

		getJEC2().disassociateAddress( aPublicIp );

		// Wait for the EC2 service to disassociate fully
		m_Timer.schedule( new TimerTask() {

			@Override
			public void run() {

				fireAddressDisassociated( aPublicIp );
			}
		}, AddressServiceImpl.SERVICE_LATENCY_DELAY );
	}

	/**
	 * @see AddressService#addAddressListener(EC2AddressListener)
	 */
	public void addAddressListener( EC2AddressListener aListener ) {

		m_AddressListeners.add( aListener );
	}

	/**
	 * @see AddressService#removeAddressListener(EC2AddressListener)
	 */
	public void removeAddressListener( EC2AddressListener aListener ) {

		m_AddressListeners.remove( aListener );
	}

	/**
	 * Each listener gets its own asyncExec runnable, so the calls run on the UI thread in
	 * registration order.
	 */
	private void fireAddressAllocated( final String aAddress ) {

		for ( final EC2AddressListener listener: m_AddressListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.onAddressAllocated( aAddress );
				}
			} );
		}
	}

	private void fireAddressReleased( final String aAddress ) {

		for ( final EC2AddressListener listener: m_AddressListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.onAddressReleases( aAddress );
				}
			} );
		}
	}

	private void fireAddressAssociated( final String aInstance, final String aAddress ) {

		for ( final EC2AddressListener listener: m_AddressListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.onAddressAssociated( aInstance, aAddress );
				}
			} );
		}
	}

	private void fireAddressDisassociated( final String aAddress ) {

		for ( final EC2AddressListener listener: m_AddressListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.onAddressDisassociated( aAddress );
				}
			} );
		}
	}
}
