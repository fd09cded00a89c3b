package com.talleno.studio.ui;

/**
 * This listener informs the program that a user has done something.
 * The control gives feedback on the control that has
 * been touched (see {@link TouchEvent}).
 *
 */
public abstract interface TouchListener
{
  /**
   * Called on the UI thread from the child widget's own listener.
   */
  public abstract void controlTouched( TouchEvent aEvent );
}
