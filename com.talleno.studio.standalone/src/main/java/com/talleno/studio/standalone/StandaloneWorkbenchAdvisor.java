package com.talleno.studio.standalone;

import com.talleno.studio.ui.CloudStudioUIPlugin;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Workbench advisor of the stand-alone Cloud Tools application.
 */
public class StandaloneWorkbenchAdvisor extends WorkbenchAdvisor 
{
	private static final String PERSPECTIVE_ID = "com.talleno.studio.perspective.ec2";
	
	/**
	 * Creates a custom workbench window advisor for the stand-alone implementation.
	 * @param aConfigurer Workbench configurer
	 * @return Custom workbench window advisor
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer aConfigurer) 
	{
		return new ApplicationWorkbenchWindowAdvisor(aConfigurer);
	}
	
	/**
	 * Defines the initial perspective id to use
	 */
	public String getInitialWindowPerspectiveId() 
	{
		// Opened in a new window that has no restored layout; it must match a registered
		// perspective ID.
		return PERSPECTIVE_ID;
	}
	
	/**
	 * Override so studio has a chance to pick up any uncaught errors
	 */
	@Override
	public void eventLoopException(Throwable aException) 
	{
		// The error goes to talkback first, then to the default handling, which logs it, for every
		// uncaught exception.
		CloudStudioUIPlugin.getDefault().talkback(aException);
		super.eventLoopException(aException);
	}
}
