package com.talleno.studio.aws.ui;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 *  Limits input to digits, hyphens and spaces for use in account number field.
 */
public class AccountNumberVerifyListener implements VerifyListener
{

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
   */
  public void verifyText ( VerifyEvent aEvent )
  {
    for ( char ch : aEvent.text.toCharArray () )
    {
      // Text that is empty, as when deleting, skips the loop and leaves doit at its incoming
      // value.
      aEvent.doit = ( Character.isDigit ( ch ) || ch == '-' || ch == ' ' );
      
      // As soon as another character is found, we break
      if ( !aEvent.doit )
      {
        // One bad character rejects the whole insertion, not just that character.
        break;
      }
    }
  }
}
