/*
 * Plugin activator that keeps the running instance in a static field between start and stop, and
 * resolves icon paths inside this bundle.
 */
package com.talleno.studio.s3browser;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class S3BrowserPlugin extends AbstractUIPlugin
{
  private static S3BrowserPlugin s_Instance;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    s_Instance = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    s_Instance = null;
    super.stop(context);
  }

  public static S3BrowserPlugin getDefault() {
    return s_Instance;
  }

  /**
   * Works only while the plugin is started, because getDefault returns null before start and after
   * stop.
   */
  public static ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(getDefault().getBundle().getSymbolicName(), path);
  }
}
