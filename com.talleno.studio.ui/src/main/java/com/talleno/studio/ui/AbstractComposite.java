/*
 * Provides a FormLayout base composite that converts dialog units to pixels with the font metrics
 * measured at construction, and fills public spacing fields that subclasses use to place children.
 * It also reports user edits on child widgets as touch events. Wiring is lazy: the first
 * addTouchListener hooks listeners onto the direct children present at that moment, so widgets
 * created later, or nested in child composites, send no touch events, and later adds do not hook
 * again.
 */
package com.talleno.studio.ui;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Abstract composite to add some useful methods for GUI building.
 * 
 */
public abstract class AbstractComposite extends Composite
{
  private FontMetrics m_FontMetrics;

  public int labelWidth;

  public int verticalSpacing;

  public int verticalMargin;

  public int horizontalMargin;

  public int horizontalSpacing;

  protected FormData fd;

  /**
   * Constructor
   * 
   * @param aParent - the parent composite
   */
  protected AbstractComposite( Composite aParent )
  {
    this( aParent, SWT.NONE );
  }

  /**
   * Constructor
   * 
   * @param aParent - the parent composite
   * @param aStyle - the compoite style
   */
  protected AbstractComposite( Composite aParent, int aStyle )
  {
    super( aParent, aStyle );

    // A temporary GC reads the metrics of this composite's font; it is disposed at once because it
    // holds a native resource.
    GC gc = new GC( Display.getDefault() );
    gc.setFont( getFont() );
    m_FontMetrics = gc.getFontMetrics();
    gc.dispose();

    // A horizontal DLU is a quarter of the average character width, so with a 7 px average width
    // 120 DLUs give (7*120+2)/4 = 210 px.
    labelWidth = horizontalDLUsToPixels( 120 );
    // A vertical DLU is an eighth of the character height, so with a 16 px height 5 DLUs give
    // (16*5+4)/8 = 10 px.
    verticalSpacing = verticalDLUsToPixels( 5 );
    horizontalSpacing = horizontalDLUsToPixels( 5 );
    verticalMargin = verticalDLUsToPixels( 4 );
    horizontalMargin = horizontalDLUsToPixels( 4 );

    // Subclasses attach children with FormData, for which the shared fd field can be reused.
    setLayout( new FormLayout() );

  }

  protected int horizontalDLUsToPixels( int aDLU )
  {
    return Dialog.convertHorizontalDLUsToPixels( m_FontMetrics, aDLU );
  }

  protected int verticalDLUsToPixels( int aDLU )
  {
    return Dialog.convertVerticalDLUsToPixels( m_FontMetrics, aDLU );
  }

  /**
   * Each hooked widget kind reports a different user action: text modification, combo and button
   * selection, and table or tree selection.
   */
  private void hookListeners()
  {
    Control[] children = getChildren();
    for ( final Control control : children )
    {
      if ( control instanceof Text )
      {
        Text text = (Text) control;
        text.addModifyListener( new ModifyListener()
        {
          public void modifyText( ModifyEvent aE )
          {
            fireTouchEvent( control );
          }
        } );
      }
      else if ( control instanceof Combo )
      {
        Combo combo = (Combo) control;
        combo.addSelectionListener( new SelectionAdapter()
        {
          public void widgetSelected( SelectionEvent aE )
          {
            fireTouchEvent( control );
          }
        } );
      }
      else if ( control instanceof Button )
      {
        Button button = (Button) control;
        button.addSelectionListener( new SelectionAdapter()
        {
          public void widgetSelected( SelectionEvent aE )
          {
            fireTouchEvent( control );
          }
        } );
      }
      else if ( control instanceof Table )
      {
        final Table table = (Table) control;
        table.addSelectionListener( new SelectionAdapter()
        {

          public void widgetSelected( SelectionEvent aEvent )
          {
            // In check-style tables only checkbox toggles count as touches; plain row selection is
            // ignored.
            if ( ( table.getStyle() & SWT.CHECK ) > 0 )
            {
              if ( aEvent.detail == SWT.CHECK )
              {
                fireTouchEvent( table );
              }
            }
            else
            {
              fireTouchEvent( table );
            }
          }
        } );
      }
      else if ( control instanceof Tree )
      {
        final Tree tree = (Tree) control;
        tree.addSelectionListener( new SelectionAdapter()
        {
          public void widgetSelected( SelectionEvent aEvent )
          {
            // Same rule as for tables: a check-style tree reports only checkbox toggles.
            if ( ( tree.getStyle() & SWT.CHECK ) > 0 )
            {
              if ( aEvent.detail == SWT.CHECK )
              {
                fireTouchEvent( tree );
              }
            }
            else
            {
              fireTouchEvent( tree );
            }
          }
        } );
      }
    }
  }

  /**
   * Stays null until the first listener is added, which is also when the children get hooked.
   */
  private ArrayList<TouchListener> m_TouchListeners;

  /**
   * Add a {@link TouchListener} to the composite.
   * 
   * @param aListener - the listener
   */
  public void addTouchListener( TouchListener aListener )
  {
    if ( m_TouchListeners == null )
    {
      m_TouchListeners = new ArrayList<TouchListener>();
      hookListeners();
    }

    m_TouchListeners.add( aListener );
  }

  /**
   * Remove a {@link TouchListener} from the composite.
   * 
   * @param aListener - the touch listener to remove
   */
  public void removeTouchListener( TouchListener aListener )
  {
    m_TouchListeners.remove( aListener );
  }

  private void fireTouchEvent( Control aControl )
  {
    // Each listener receives its own TouchEvent naming the control that changed.
    for ( TouchListener listener : m_TouchListeners )
    {
      listener.controlTouched( new TouchEvent( aControl ) );
    }
  }

}
