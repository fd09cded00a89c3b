package com.talleno.studio.standalone;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class CloudToolsStandalonePlugin extends AbstractUIPlugin 
{
   //The plugin ID
   public static final String PLUGIN_ID = "com.talleno.studio.standalone";
   
   /**
    * Constructor
    */
  public CloudToolsStandalonePlugin() 
  {
    super();
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext aContext) throws Exception 
  {
    super.start(aContext);
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext aContext) throws Exception 
  {
    super.stop(aContext);
  }

  /**
   * Returns an image descriptor for the image file at the given plug-in relative path.
   *
   * @param aPath Path to file
   * @return Icon image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String aPath) 
  {
    // Resolves aPath relative to the bundle named by PLUGIN_ID, so that ID must match the bundle's
    // symbolic name. If the bundle or file cannot be found, the result is null.
    return imageDescriptorFromPlugin(PLUGIN_ID, aPath);
  }
}
