package com.talleno.studio.ipaddresses;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CloudIPAddressesPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.talleno.studio.ipaddresses";

	// The shared instance
	private static CloudIPAddressesPlugin s_Instance;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.
	 * BundleContext)
	 */
	public void start(BundleContext aContext) throws Exception {
		super.start(aContext);
		// s_Instance is set only after super.start returns, so getDefault() yields null until the
		// plug-in has started.
		s_Instance = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.
	 * BundleContext)
	 */
	public void stop(BundleContext aContext) throws Exception {
		// Cleared before super.stop runs, so getDefault() already returns null while the bundle is
		// shutting down.
		s_Instance = null;
		super.stop(aContext);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static CloudIPAddressesPlugin getDefault() {
		return s_Instance;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is relative to this bundle's root, for example "/icons/actions/allocate.png".
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
