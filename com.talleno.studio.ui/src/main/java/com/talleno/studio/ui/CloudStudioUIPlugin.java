/*
 * Acts as the plugin activator, keeping a static instance that start sets and stop clears, so
 * getDefault and the error helpers that use it work only in between. start also exports the
 * version and build as system properties and, outside development mode, schedules a version check.
 * The showErrorDialog overloads reduce known exception types to a string shown in a MessageDialog,
 * blocking callers until it closes. Any other Throwable takes the ErrorDialog path, which also
 * schedules a talkback job and does not wait when called off the UI thread.
 */
package com.talleno.studio.ui;

import com.talleno.studio.ui.talkback.TalkbackJob;
import com.talleno.studio.ui.version.CheckVersionJob;
import com.talleno.studio.ui.version.Version;
import com.xerox.amazonws.ec2.EC2Exception;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jets3t.service.S3ServiceException;
import org.osgi.framework.BundleContext;

/**
 * The Cloud Studio base plugin, which schedules a talkback job every time an error dialog is shown.
 * It also supplies a number of utility methods, like displaying an error dialog.
 * 
 */
public class CloudStudioUIPlugin extends AbstractUIPlugin
{

  private static CloudStudioUIPlugin s_Plugin;
  
  /** The id of this plug-in. */
  public static final String PLUGIN_ID = "com.talleno.studio.ui";

  private Version m_Version;


  @Override
  public void start( BundleContext context ) throws Exception
  {
    super.start( context );
    
    // Set after super.start, so getDefault returns null until start finishes.
    s_Plugin = this;
    
    m_Version = new Version( context.getBundle() );
    System.setProperty("cloudstudio.version", m_Version.getVersionAsString());
    System.setProperty("cloudstudio.build", m_Version.getBuildAsString());
    
    
    if (Platform.inDevelopmentMode() == false )
    {
      // The check runs about five seconds after startup rather than during it.
      new CheckVersionJob().schedule( 5000 );
    }
    
  }

  @Override
  public void stop( BundleContext context ) throws Exception
  {
    s_Plugin = null;
    super.stop( context );
  }

  public static CloudStudioUIPlugin getDefault()
  {
    return s_Plugin;
  }

  /**
   * Returns an image descriptor for the image file at the given plug-in relative
   * path
   * 
   * @param path
   *          the path
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor( String path )
  {
    return imageDescriptorFromPlugin( PLUGIN_ID, path );
  }

  public static void showErrorDialog( final String aTitle, final String aMessage )
  {
    Runnable runnable = new Runnable(){

      public void run()
      {
        MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), aTitle,
            aMessage );
      }

    };
    
    // On the UI thread the dialog opens inline; from other threads syncExec keeps the caller
    // waiting until the dialog is closed.
    if ( Thread.currentThread() == Display.getDefault().getThread() )
    {
     runnable.run();
    }
    else
    {
      Display.getDefault().syncExec( runnable );
    }
  }

  public static void showErrorDialog( String aTitle, EC2Exception aEx )
  {
    showErrorDialog( aTitle, getEC2ExceptionMessage( aEx ) );
  }

  public static void showErrorDialog( String aTitle, S3ServiceException aEx )
  {
    // Shows S3's own error text rather than the exception's general message.
    showErrorDialog( aTitle, aEx.getS3ErrorMessage() );
  }

  public static void showErrorDialog( String aTitle, IOException aEx )
  {
    showErrorDialog( aTitle, aEx.getMessage() );
  }

  public static void showErrorDialog( String aTitle, PartInitException aEx )
  {
    showErrorDialog( aTitle, aEx.getMessage() );
  }

  /**
   * Only IOException, EC2Exception and S3ServiceException targets get a plain text dialog; any
   * other target reaches the Throwable overload, which also triggers talkback.
   */
  public static void showErrorDialog( String aTitle, InvocationTargetException aEx )
  {
    if ( aEx.getTargetException() instanceof IOException )
    {
      showErrorDialog( aTitle, (IOException) aEx.getTargetException() );
    }
    else if ( aEx.getTargetException() instanceof EC2Exception )
    {
      showErrorDialog( aTitle, (EC2Exception) aEx.getTargetException() );
    }
    else if ( aEx.getTargetException() instanceof S3ServiceException )
    {
      showErrorDialog( aTitle, (S3ServiceException) aEx.getTargetException() );
    }
    else
    {
      showErrorDialog( aTitle, aEx.getTargetException() );
    }
  }

  public static void showErrorDialog( final String aMessage, final Throwable aException )
  {
    // Talkback is scheduled on the calling thread, before the dialog is even queued.
    getDefault().talkback( aException );

    Runnable runnable = new Runnable(){
      public void run()
      {
        // The dialog's details come from a status carrying the exception, so its stack can be
        // shown.
        Status status = new Status( IStatus.ERROR, CloudStudioUIPlugin.getDefault().getBundle()
            .getSymbolicName(), aException.getMessage(), aException );
        ErrorDialog.openError( Display.getDefault().getActiveShell(), "Cloud Studio",
            aMessage, status, IStatus.ERROR );
      }
    };
    
    if ( Thread.currentThread() == Display.getDefault().getThread() )
    {
     runnable.run();
    }
    else
    {
      // Unlike the string overload, off-thread callers return at once without waiting for the
      // dialog.
      Display.getDefault().asyncExec( runnable );
    }
      
  }

  /**
   * For example, "Client error : Invalid AMI " is trimmed, cut after its first colon and trimmed
   * again, giving "Invalid AMI"; other texts are only trimmed.
   */
  private static String getEC2ExceptionMessage( EC2Exception aEx )
  {
    String text = aEx.getMessage().trim();
    if ( text.startsWith( "Client error :" ) )
    {
      text = text.substring( text.indexOf( ':' ) + 1 ).trim();
    }

    return text;
  }

  public void talkback( Throwable aException )
  {
    // In development mode errors are never sent.
    if ( Platform.inDevelopmentMode() == false )
    {
      new TalkbackJob( aException ).schedule();
    }

  }

  public Version getVersion()
  {
    return m_Version;
  }

  public void earlyStartup()
  {
    PlatformUI.getWorkbench().addWindowListener( new IWindowListener(){

      public void windowActivated( IWorkbenchWindow aWindow )
      {
        
      }

      public void windowClosed( IWorkbenchWindow aWindow )
      {
        
      }

      public void windowDeactivated( IWorkbenchWindow aWindow )
      {
        
      }

      public void windowOpened( IWorkbenchWindow aWindow )
      {
        
      }});
  }

  
  public boolean isStandalone()
  {
    // True only when a bundle with this id is present in the running platform.
    if ( Platform.getBundle( "com.talleno.studio.standalone" ) != null )
    {
      return true;
    }

    return false;
  }

}
