package com.talleno.studio.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This message control displays a hyperlinkable
 * text content. 
 *
 * Links (<hyperlink href="http://aws.amazon.com">Amazon's site</hyperlink>) are 
 * automatically dealt with when they start with <em>http://</em>. Otherwise the handler registered
 * for the href is called.
 * 
 */
public class MessageControl extends AbstractComposite
{
  private FormText m_Message;
  private Map<String, Runnable> m_Handlers;
  
  /**
   * The parent must use a StackLayout-free area or a stack, as AbstractCloudStudioView does.
   * Handlers start empty.
   */
  MessageControl( Composite aParent )
  {
    super( aParent );
    m_Handlers = new HashMap<String, Runnable>();
    
    Color white = Display.getDefault().getSystemColor( SWT.COLOR_WHITE );
    setBackground( white );
    
    setLayout( new FormLayout() );
    FormToolkit tk = new FormToolkit( Display.getDefault() );
    m_Message = tk.createFormText( this, true );
    // The toolkit's colors go with the text.
    m_Message.addDisposeListener( aEvent -> tk.dispose() );
    m_Message.setLayoutData( fd = new FormData() );
    m_Message.addHyperlinkListener( new HyperlinkAdapter(){
      public void linkActivated( HyperlinkEvent aEvent )
      {
        String href = (String) aEvent.getHref();
        if ( href.startsWith( "http://" ) )
        {
          try
          {
            BrowserLaunch.openURL( href );
          }
          catch ( Exception aEx )
          {
            // A browser failure goes through the Throwable overload, so it also schedules a
            // talkback.
            CloudStudioUIPlugin.showErrorDialog( "Launch browser", aEx );
          }
        } else
        {
          Runnable handler = m_Handlers.get( href );
          if ( handler != null )
          {
            handler.run();
          }
        }
      }
      
    });
    
    
    fd.left = new FormAttachment( 0, 10 );
    fd.top = new FormAttachment( 0, 10 );
    fd.right = new FormAttachment( 100, -10 );
    fd.bottom = new FormAttachment( 100, -10 );
  }


  /**
   * Sets the message to display. The message is wrapped in a form tag.<br>
   * If you want to have a bold text, use <b>your text here</b><br>
   * If you want to add an hyperlink to your content, use <hyperlink href="your link">your text here</hyperlink><br>
   * If you want to add a break, use <br>
   * 
   * @param aMessage the text to display
   */
  public void setMessage( final String aMessage )
  {
    // The text is parsed as form markup, so plain '<' or '&' in aMessage must be written as
    // entities.
    String text = "<form>" + aMessage + "</form>";
    
    m_Message.setText( text, true, true );
  }


  public void setMessageColor( Color aColor )
  {
   m_Message.setForeground( aColor );
  }


  public void clearHandlers()
  {
    m_Handlers.clear();
  }


  /**
   * One handler per tag. Adding the same tag again replaces the earlier handler.
   */
  public void addHandler( String aTag, Runnable aRunnable )
  {
    m_Handlers.put( aTag, aRunnable );
  }
  
}
