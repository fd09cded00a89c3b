/*
 * Switches a view between a message panel and a subclass-built body, both stacked on the same
 * parent under a StackLayout. createPartControl builds both children, binds the "wizard" link to
 * the credentials preference page and subscribes to AWS service availability. Availability is
 * forwarded to the abstract onServiceAvailable, while unavailability shows a blue message. message
 * and error raise the message panel synchronously on the UI thread, clear raises the body
 * asynchronously, and dispose unregisters the listener added in createPartControl.
 */
package com.talleno.studio.ui;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.AWSServiceListener;
import com.talleno.studio.ui.internal.Messages;

import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;
import org.jets3t.service.S3ServiceException;

/**
 * This abstract {@link ViewPart} gives a framework for views 
 * based on {@link AWSService} object.
 */
public abstract class AbstractCloudStudioView extends ViewPart
{
  private StackLayout m_Stack;

  protected MessageControl m_MessageControl;

  private Composite m_ActualControl;

  private Composite m_Parent;

  Color red  = Display.getDefault().getSystemColor( SWT.COLOR_RED );

  Color blue = Display.getDefault().getSystemColor( SWT.COLOR_BLUE );

  private AWSServiceListener m_ServiceListener;

  @Override
  public void createPartControl( Composite aParent )
  {
    m_Parent = aParent;
    // topControl stays null here, so the parent shows neither child until message or clear picks
    // one.
    aParent.setLayout( m_Stack = new StackLayout() );

    m_MessageControl = new MessageControl( aParent );
    m_MessageControl.setMessage( "Default Message" );

    m_ActualControl = new Composite( aParent, SWT.NONE );
    m_ActualControl.setLayout( new FillLayout( SWT.HORIZONTAL ) );
    
    // The body composite already exists and has a horizontal FillLayout before subclasses fill it.
    createBodyControl( m_ActualControl );
    
    // The key matches a non-http href in message text; MessageControl runs the handler stored
    // under that href when the link is clicked.
    m_MessageControl.addHandler("wizard", new Runnable(){

      public void run()
      {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.talleno.studio.aws.preferences.credentials", null, null );
        dialog.open();
        
      }
      
    });
    
    m_ServiceListener = new AWSServiceListener()
    {

      public void onServiceAvailable( AWSService aService )
      {
        AbstractCloudStudioView.this.onServiceAvailable( aService );
      }

      public void onServiceUnavailable()
      {
        AbstractCloudStudioView.this.message( Messages.message_no_ec2_configuration, blue );
      }

    };
    
    // Checked before the listener is added, so a view opened with no service shows the
    // configuration message at once instead of an empty stack.
    if ( AWSPlugin.getAWS().isServiceAvailable() == false )
    {
      message( Messages.message_no_ec2_configuration, blue );
    }

    AWSPlugin.getAWS().addServiceListener( m_ServiceListener );

  }

  protected abstract void onServiceAvailable( AWSService aService );
  
  @Override
  public void dispose()
  {
    // Without this the AWS plugin would keep calling into a disposed view.
    AWSPlugin.getAWS().removeServiceListener( m_ServiceListener );
    
    super.dispose();
  }

  protected abstract void createBodyControl( Composite aParent );

  protected void error( Throwable aEx )
  {
    message( getExceptionText( aEx ), red );
  }

  protected void message( String aMessage )
  {
    message( aMessage, blue );
  }

  protected void message( final String aMessage, final Color aColor )
  {
    // syncExec lets background jobs call message and blocks them until the panel is updated.
    Display.getDefault().syncExec( new Runnable()
    {
      public void run()
      {
        m_Stack.topControl = m_MessageControl;
        try
        {
          m_MessageControl.setMessage( aMessage );
        }
        catch ( IllegalArgumentException e )
        {
          // Rethrown with the message text so the faulty markup can be seen.
          throw new IllegalArgumentException( "Illegal message: " + aMessage );
        }
        m_MessageControl.setMessageColor( aColor );
        m_Parent.layout();
      }
    } );
  }

  /**
   * Only one level of cause is unwrapped. The class name and message are appended to whatever text
   * the branches produced, unless the cause is an S3ServiceException with an S3 error message,
   * which replaces the text entirely.
   */
  private String getExceptionText( Throwable aException )
  {
    // For example, a wrapper around an UnknownHostException with message "foo" yields "Error:
    // unknown host  (foo).java.net.UnknownHostException (foo)", because the class text is appended
    // with no separator.
    Throwable ex = aException;
    if ( ex.getCause() != null )
    {
      ex = ex.getCause();
    }

    StringBuffer message = new StringBuffer( "Error: " );
    if ( ex instanceof NoRouteToHostException )
    {
      message.append( "no route to host." );
    }
    else if ( ex instanceof UnknownHostException )
    {
      message.append( "unknown host  (" + ex.getMessage() + ")." );
    }
    else if ( ex instanceof HttpException )
    {
      message = new StringBuffer( ex.getMessage() );
    }
    
    if ( ex instanceof S3ServiceException && S3ServiceException.class.cast( ex ).getS3ErrorMessage() != null )
    {
      message = new StringBuffer( S3ServiceException.class.cast( ex ).getS3ErrorMessage() );
    }
    else
    {
      message.append( ex.getClass().getName() + " (" + ex.getMessage() + ")" );
    }

    return message.toString();
  }

  protected void clear()
  {
    // Unlike message, this returns before the body is raised, since asyncExec only queues the
    // change.
    Display.getDefault().asyncExec( new Runnable()
    {
      public void run()
      {
        m_Stack.topControl = m_ActualControl;
        
        m_Parent.layout();
      }
    } );
  }
}
