/*
 * Holds the started bundle activator in a static field so that static helpers can resolve image
 * files packaged inside this bundle.
 */
package com.talleno.studio.ebs.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class EBSPlugin extends AbstractUIPlugin
{
	private static EBSPlugin s_Instance;
	
	public void start(BundleContext aContext) throws Exception
	{
		super.start(aContext);
		// This is set only after super.start, so getImageDescriptor must not be called before the
		// bundle has started.
		s_Instance = this;
	}

	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(s_Instance.getBundle().getSymbolicName(), path);
	}
}
