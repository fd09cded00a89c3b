package com.talleno.studio.ui;

import org.eclipse.swt.widgets.Control;

/**
 * This event notifies a user that it has done something.
 * The control getControl() provides feedback on the control that has
 * been touched (see {@link TouchListener}
 * 
 */
public class TouchEvent
{
  private Control m_Control;

  public TouchEvent( Control aControl )
  {
    // This is the direct child widget whose change was reported.
    m_Control = aControl;
  }

  public Control getControl()
  {
    return m_Control;
  }

}
