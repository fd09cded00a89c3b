/*
 * Builds the EC2, S3 and SimpleDB clients from the access key and secret key in the plugin's
 * preference store, and hands the EC2 and S3 clients to the seven sub-services it creates and
 * returns from its getters. The clients are rebuilt when either key preference changes, when a
 * workbench window opens, and once in the constructor if a window is already open. After each
 * rebuild or failed rebuild, the registered AWSServiceListener objects are told through
 * Display.asyncExec, so they hear about it later on the UI thread. A listener added later gets the
 * current state at once on the calling thread. Availability is tied to whether m_EC2 is non-null.
 */
package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.AWSPreferenceConstants;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.AWSServiceListener;
import com.talleno.studio.aws.AddressService;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.aws.ImageService;
import com.talleno.studio.aws.InstanceService;
import com.talleno.studio.aws.KeyService;
import com.talleno.studio.aws.SecurityService;
import com.talleno.studio.aws.ServiceConsumer;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.Jec2;
import com.xerox.amazonws.sdb.SimpleDB;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jets3t.service.S3Service;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.security.AWSCredentials;

/**
 * @see AWSService
 * 
 * 
 */
public class AWSServiceImpl implements AWSService {

	/**
	 * Plugin whose preference store supplies the keys and whose log receives S3 client errors.
	 */
	private AbstractUIPlugin m_Plugin;

	/**
	 * Plain list iterated by the fire methods; duplicates are kept, so a listener added twice is
	 * told twice.
	 */
	private ArrayList<AWSServiceListener> m_ServiceListeners;

	/**
	 * Null until credentials are applied and after a failed or emptied rebuild; isServiceAvailable
	 * and getEC2 both decide on this field alone.
	 */
	private Jec2 m_EC2;

	/**
	 * Built from the same keys as the EC2 client and passed with it to every consumer.
	 */
	private S3Service m_S3;

	/**
	 * These typed fields point at the same objects held in m_Services, so the getters can return
	 * them without casts.
	 */
	private AddressServiceImpl m_AddressService;

	private InstanceServiceImpl m_InstanceService;

	private SecurityServiceImpl m_SecurityService;

	private ImageServiceImpl m_ImageService;

	private KeyServiceImpl m_KeyService;

	private S3ServiceImpl m_S3Service;

	private EBSServiceImpl m_EBSService;

	/**
	 * Consumers that createServices hands the new clients to, in the order they were added.
	 */
	private ArrayList<ServiceConsumer> m_Services;

	/**
	 * Null until the first rebuild that completes, so getSDB returns null before then.
	 */
	private SimpleDB m_SimpleDB;

	/**
	 * Trimmed keys as last read by createServices; null before the first call.
	 */
	private String m_AccessKey;

	private String m_SecretKey;

	/**
	 * Constructor
	 * 
	 * @param aPlugin
	 *            the plugin
	 */
	public AWSServiceImpl( AbstractUIPlugin aPlugin ) {

		m_Plugin = aPlugin;
		m_ServiceListeners = new ArrayList<AWSServiceListener>();

		// Each event for either key rebuilds everything, so when both keys change there is one
		// rebuild per event.
		m_Plugin.getPreferenceStore().addPropertyChangeListener( new IPropertyChangeListener() {

			public void propertyChange( PropertyChangeEvent aEvent ) {

				// Compared by property name; changes to any other preference are ignored.
				if ( aEvent.getProperty().equals( AWSPreferenceConstants.P_CREDENTIALS_ACCESS_KEY )
						|| aEvent.getProperty().equals( AWSPreferenceConstants.P_CREDENTIALS_SECRET_ACCESS_KEY ) )
					AWSServiceImpl.this.createServices();
			}
		} );

		// Initialize the services once a workbench window has been opened
		PlatformUI.getWorkbench().addWindowListener( new IWindowListener() {

			// Only windowOpened has work to do; the other callbacks are left empty.
			public void windowActivated( IWorkbenchWindow aWindow ) {

			}

			public void windowClosed( IWorkbenchWindow aWindow ) {

			}

			public void windowDeactivated( IWorkbenchWindow aWindow ) {

			}

			public void windowOpened( IWorkbenchWindow aWindow ) {

				// Runs for every window that opens, so each new window rebuilds the clients and
				// notifies the listeners again.
				AWSServiceImpl.this.createServices();
			}
		} );

		// The sub-services are created before the direct createServices call below, so that call
		// has consumers to hand the clients to.
		m_Services = new ArrayList<ServiceConsumer>();

		// Each assignment stores the typed field and also registers the same object as a consumer.
		m_Services.add( m_AddressService = new AddressServiceImpl() );
		m_Services.add( m_InstanceService = new InstanceServiceImpl() );
		m_Services.add( m_SecurityService = new SecurityServiceImpl() );
		m_Services.add( m_ImageService = new ImageServiceImpl() );
		m_Services.add( m_KeyService = new KeyServiceImpl() );
		m_Services.add( m_S3Service = new S3ServiceImpl() );
		m_Services.add( m_EBSService = new EBSServiceImpl() );

		// When this plugin starts after the first window opened, that window's event has passed.
		if ( PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0 )
			createServices();
	}

	/**
	 * @see com.talleno.studio.aws.AWSService#getAddressService()
	 * @see AddressService
	 */
	public AddressService getAddressService() {

		// The returned sub-service exists from construction on, whether or not clients have been
		// handed to it yet.
		return m_AddressService;
	}

	/**
	 * @see com.talleno.studio.aws.AWSService#getInstanceService()
	 * @see InstanceService
	 */
	public InstanceService getInstanceService() {

		return m_InstanceService;
	}

	/**
	 * @see com.talleno.studio.aws.AWSService#getSecurityService()
	 * @see SecurityService
	 */
	public SecurityService getSecurityService() {

		return m_SecurityService;
	}

	/**
	 * @see com.talleno.studio.aws.AWSService#getImageService()
	 * @see ImageService
	 */
	public ImageService getImageService() {

		return m_ImageService;
	}

	/**
	 * @see com.talleno.studio.aws.AWSService#getKeyService()
	 * @see KeyService
	 */
	public KeyService getKeyService() {

		return m_KeyService;
	}

	@Override
	public EBSService getEBSService() {

		return m_EBSService;
	}

	/**
	 * @see com.talleno.studio.aws.AWSService#getS3Service()
	 * @see com.talleno.studio.aws.S3Service
	 */
	public com.talleno.studio.aws.S3Service getS3Service() {

		return m_S3Service;
	}

	/**
	 * Create EC2 instance after credentials has been specified
	 */
	private void createServices() {

		// Trimming makes a whitespace-only key count as empty. For example, "  " becomes "", and
		// the else branch marks the service unavailable.
		m_AccessKey = m_Plugin.getPreferenceStore().getString( AWSPreferenceConstants.P_CREDENTIALS_ACCESS_KEY ).trim();
		m_SecretKey = m_Plugin.getPreferenceStore().getString( AWSPreferenceConstants.P_CREDENTIALS_SECRET_ACCESS_KEY ).trim();

		if ( m_AccessKey.length() > 0 && m_SecretKey.length() > 0 ) {

			// When the JVM has the aws.host system property set, the EC2 client is built for that
			// host; otherwise the constructor without a host is used.
			String serviceHost = System.getProperty( "aws.host" );

			if ( serviceHost != null )
				m_EC2 = new Jec2( m_AccessKey, m_SecretKey, true, serviceHost );
			else
				m_EC2 = new Jec2( m_AccessKey, m_SecretKey, true );

			// The S3 client is built only after the EC2 client. If it fails, m_EC2 is reset so the
			// state reads unavailable, and the consumers are not given new clients.
			try {

				m_S3 = new RestS3Service( new AWSCredentials( m_AccessKey, m_SecretKey ) );
			}
			catch (S3ServiceException e) {

				// Without an S3 client the services are not available: the error is logged and the
				// listeners are told so.
				m_Plugin.getLog().log( new Status( IStatus.ERROR, m_Plugin.getBundle().getSymbolicName(), e.getMessage(), e ) );
				m_EC2 = null;
				fireServiceUnavailable();
				return;
			}

			// Consumers receive clients only after both were built; the image and instance
			// services also clear their caches here.
			for ( ServiceConsumer consumer: m_Services )
				consumer.setServices( m_EC2, m_S3 );

			// SimpleDB is built only on this success path, from the same trimmed keys.
			m_SimpleDB = new SimpleDB( m_AccessKey, m_SecretKey );

			// Listeners are notified after every consumer holds the new clients.
			fireServiceAvailable();
		}
		else {

			// The clients of the old keys are dropped, so the service no longer counts as available.
			m_EC2 = null;
			// Consumers are not called here, so they keep whatever clients they were last given.
			fireServiceUnavailable();
		}
	}

	/**
	 * @see AWSService#testConnection(String, String)
	 */
	public void testConnection( String aKey, String aSecretKey ) throws EC2Exception {

		// Uses the keys passed in, untrimmed, rather than the stored ones, and does not change any
		// field. Success returns normally, and any EC2Exception from listing instances goes to the
		// caller.
		new Jec2( aKey, aSecretKey ).describeInstances( new String[0] );
	}

	/**
	 * @see AWSService#addServiceListener(AWSServiceListener)
	 */
	public void addServiceListener( AWSServiceListener aListener ) {

		m_ServiceListeners.add( aListener );

		// Unlike the fire methods, this reports the current state synchronously, on the caller's
		// thread.
		if ( m_EC2 != null )
			aListener.onServiceAvailable( this );
		else
			aListener.onServiceUnavailable();
	}

	/**
	 * @see AWSService#removeServiceListener(AWSServiceListener)
	 */
	public void removeServiceListener( AWSServiceListener aListener ) {

		// Removes one occurrence; runnables already queued by a fire method still call the removed
		// listener.
		m_ServiceListeners.remove( aListener );
	}

	/**
	 * One asyncExec per listener, so the rebuild never waits for listeners; each runnable captures
	 * its own listener.
	 */
	private void fireServiceAvailable() {

		for ( final AWSServiceListener listener: m_ServiceListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.onServiceAvailable( AWSServiceImpl.this );
				}
			} );
		}
	}

	/**
	 * Mirrors fireServiceAvailable, with the same per-listener asyncExec queuing.
	 */
	private void fireServiceUnavailable() {

		for ( final AWSServiceListener listener: m_ServiceListeners ) {

			Display.getDefault().asyncExec( new Runnable() {

				public void run() {

					listener.onServiceUnavailable();
				}
			} );
		}
	}

	/**
	 * @see AWSService#isServiceAvailable()
	 */
	public boolean isServiceAvailable() {

		// Available means an EC2 client has been built from the current keys.
		if ( m_EC2 != null )
			return true;
		else
			return false;
	}

	/**
	 * @see AWSService#getEC2()
	 */
	public Jec2 getEC2() {

		// Callers should check isServiceAvailable first, because without applied credentials this
		// throws.
		if ( m_EC2 == null )
			throw new IllegalStateException();

		return m_EC2;
	}

	/**
	 * @see AWSService#getSDB()
	 */
	public SimpleDB getSDB() {

		// May be null when no rebuild has completed, since getSDB does not check availability as
		// getEC2 does.
		return m_SimpleDB;
	}

	/**
	 * @see AWSService#getAccessKey()
	 */
	public String getAccessKey() {

		// Returns the trimmed value from the last createServices call, so it can be empty or null.
		return m_AccessKey;
	}

	/**
	 * @see AWSService#getSecretKey()
	 */
	public String getSecretKey() {

		return m_SecretKey;
	}
}
