package com.talleno.studio.securitygroups;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SecurityGroupsPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.talleno.studio.securitygroups";

	// The shared instance
	private static SecurityGroupsPlugin s_Instance;

	public void start(BundleContext aContext) throws Exception {
		super.start(aContext);
		s_Instance = this;
	}

	public void stop(BundleContext aContext) throws Exception {
		s_Instance = null;
		super.stop(aContext);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static SecurityGroupsPlugin getDefault() {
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
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
