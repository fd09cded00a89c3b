/*
 * Creates the display, runs the workbench on it until the workbench closes, and maps a restart
 * request to the platform's restart exit code; stop closes a running workbench from any thread.
 */
package com.talleno.studio.standalone;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The stand-alone Cloud Studio application: runs the workbench until it is closed.
 */
public class StandaloneApplication implements IApplication 
{
  public Object start(IApplicationContext aContext) 
  {
    Display lDisplay = PlatformUI.createDisplay();
    try 
    {
      if (PlatformUI.createAndRunWorkbench(lDisplay, new StandaloneWorkbenchAdvisor()) == PlatformUI.RETURN_RESTART) 
      {
        return IApplication.EXIT_RESTART;
      }
      return IApplication.EXIT_OK;
    } 
    finally 
    {
      // Placed in finally so the display is disposed even when the workbench throws.
      lDisplay.dispose();
    }
  }

  public void stop() 
  {
    if (PlatformUI.isWorkbenchRunning()) 
    {
      final Display lDisplay = PlatformUI.getWorkbench().getDisplay();
      lDisplay.syncExec(new Runnable() 
      {
        public void run() 
        {
          // syncExec runs this on the UI thread; the display may have been disposed in the
          // meantime, so it is checked first.
          if (!lDisplay.isDisposed()) 
          {
            PlatformUI.getWorkbench().close();
          }
        }
      });
    }
  }
}
