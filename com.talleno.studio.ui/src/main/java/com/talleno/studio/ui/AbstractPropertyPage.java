package com.talleno.studio.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * An {@link PropertyPage} which gives a standardized way to 
 * create property line (a title and its content).
 * 
 */
public abstract class AbstractPropertyPage extends PropertyPage
{

  /**
   * Creates a property line (actually a {@link Label} and an uneditable {@link Text}.
   * 
   * @param aTitle - the line title
   * @param aText - the line content
   * @param aTop - the top control (if there another line above this one).
   * @param aParent - the parent composite.
   * 
   * @return the created {@link Label}
   */
  protected Control createPropertyLine( String aTitle, String aText, Control aTop,
      Composite aParent )
  {
    // The label has a fixed 100 px width and a 10 px left margin. The first line sits 10 px from
    // the top; any later line sits 10 px below aTop.
    Label label = new Label( aParent, SWT.NONE );
    label.setText( aTitle );
    FormData fd;
    label.setLayoutData( fd = new FormData() );
    fd.left = new FormAttachment( 0, 10 );
    fd.width = 100;
    fd.top = ( aTop == null ) ? new FormAttachment( 0, 10 ) : new FormAttachment( aTop, 10,
        SWT.BOTTOM );

    Text text = new Text( aParent, SWT.NONE );
    text.setLayoutData( fd = new FormData() );
    text.setBackground( aParent.getBackground() );
    text.setEditable( false );
    text.setText( aText );
    // The text starts 10 px right of the label and stretches to 10 px from the right edge. It is
    // vertically centered on the label.
    fd.left = new FormAttachment( label, 10, SWT.RIGHT );
    fd.right = new FormAttachment( 100, -10 );
    fd.top = new FormAttachment( label, 0, SWT.CENTER );

    // The label is returned so the next call can pass it as aTop.
    return label;
  }

}
