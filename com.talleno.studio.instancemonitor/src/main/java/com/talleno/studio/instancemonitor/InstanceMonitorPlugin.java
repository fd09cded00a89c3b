/*
 * Plugin activator that keeps a static reference to the running instance of itself and resolves
 * image paths inside this bundle. The reference is set in start and cleared in stop, so getDefault
 * returns null before start and after stop.
 */
package com.talleno.studio.instancemonitor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class InstanceMonitorPlugin extends AbstractUIPlugin {

    /**
     * This plug-in ID
     */
    public static final String PLUGIN_ID = "com.talleno.studio.instancemonitor";

    /**
     * Shared by every caller of getDefault; only start and stop write it.
     */
    private static InstanceMonitorPlugin s_Instance;

    /**
     * Constructor
     */
    public InstanceMonitorPlugin() {
    }

    /**
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext aContext) throws Exception {
        super.start(aContext);
        // Set only after super.start returns, so a failed start leaves the reference empty.
        s_Instance = this;
    }

    /**
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext aContext) throws Exception {
        // Cleared before super.stop, so code that asks for the default while shutdown is under way
        // gets null.
        s_Instance = null;
        super.stop(aContext);
    }

    public static InstanceMonitorPlugin getDefault() {
        return s_Instance;
    }

    /**
     * Looks up aPath relative to the bundle named by PLUGIN_ID.
     */
    public static ImageDescriptor getImageDescriptor(String aPath) {
        return imageDescriptorFromPlugin(PLUGIN_ID, aPath);
    }
}
