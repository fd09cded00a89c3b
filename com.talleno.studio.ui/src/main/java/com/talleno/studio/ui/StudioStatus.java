/*
 * Builds ERROR statuses with code 0 under this plugin's bundle symbolic name, which needs a
 * started plugin, from a message, an exception or both; an exception without a message gets an
 * empty message.
 */
package com.talleno.studio.ui;

import org.eclipse.core.runtime.Status;

/**
 * A simplified {@link Status} that specify 
 * our Cloud Studio ID.
 * 
 */
public class StudioStatus extends Status
{

  public StudioStatus( String aMessage )
  {
    super( Status.ERROR, CloudStudioUIPlugin.getDefault().getBundle().getSymbolicName(), 0, aMessage, null );
  }

  public StudioStatus( String aMessage, Throwable aException )
  {
    super( Status.ERROR, CloudStudioUIPlugin.getDefault().getBundle().getSymbolicName(), 0, aMessage, aException );
  }
  
  public StudioStatus( Throwable aException )
  {
    super( Status.ERROR, CloudStudioUIPlugin.getDefault().getBundle().getSymbolicName(), 0, aException.getMessage() != null ? aException.getMessage() : "", aException );
  }

}
