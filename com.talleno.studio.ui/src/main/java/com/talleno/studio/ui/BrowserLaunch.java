package com.talleno.studio.ui;

import java.io.IOException;

import org.eclipse.swt.program.Program;

/**
 * Opens web addresses in the system browser.
 */
public class BrowserLaunch
{
  /**
   * Must be called on the UI thread.
   * 
   * @param aURL - the address to open
   * @throws IOException if the system has no program for the address
   */
  public static void openURL( String aURL ) throws IOException
  {
    if ( !Program.launch( aURL ) )
    {
      throw new IOException( "No browser could be started for " + aURL );
    }
  }
}
