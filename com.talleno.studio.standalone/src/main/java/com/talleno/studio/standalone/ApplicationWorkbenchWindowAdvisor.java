/*
 * Gives each workbench window the stand-alone action bar advisor and turns on the cool bar before
 * the window opens.
 */
package com.talleno.studio.standalone;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Window advisor of the stand-alone implementation: its menus and cool bar.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor 
{
  public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer aConfigurer) 
  {
    super(aConfigurer);
  }

  public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer aConfigurer) 
  {
    return new StandaloneActionBarAdvisor(aConfigurer);
  }

  public void preWindowOpen() 
  {
    // Set in preWindowOpen because the configurer's settings take effect when the window's
    // controls are created after this call.
    getWindowConfigurer().setShowCoolBar(true);
  }
}
