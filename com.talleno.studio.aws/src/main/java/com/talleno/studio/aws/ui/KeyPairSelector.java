package com.talleno.studio.aws.ui;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.aws.internal.Messages;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Provides a widget for selecting a key pair. We add a special {@link #NO_KEY} token
 * that is used to indicate that no key should be used.
 */
public class KeyPairSelector extends ComboViewer
{
  /**
   * Special token for indicating that no key should be used
   */
  private Object NO_KEY = new Object ();
  
  /**
   * Constructor
   * @param aList
   */
  public KeyPairSelector ( Combo aList )
  {
    super ( aList );
    
    create ();
  }
  
  /**
   * Constructor
   * @param aParent
   * @param aStyle
   */
  public KeyPairSelector ( Composite aParent, int aStyle )
  {
    super ( aParent, aStyle );
    
    create ();
  }
  
  /**
   * Initializes widget
   */
  private void create ()
  {
    setContentProvider ( new ArrayContentProvider () );
    setLabelProvider ( new LabelProvider () {
      public String getText ( Object aElement )
      {
        if ( aElement == NO_KEY )
        {
          return Messages.launch_dialog_security_nokey_label;
        }
        else
        {
          // Apart from NO_KEY, every element is a key name String.
          return aElement.toString ();
        }
      }
    });
  
    // Find all key pairs
    try
    {
      ArrayList<Object> l = new ArrayList<Object> ();
      
      // Goes in first, so "no key" is always an option, even when the lookup fails or finds no
      // keys.
      l.add ( NO_KEY );
      
      for ( KeyPairInfo kpi : AWSPlugin.getAWS ().getKeyService ().describeKeyPairs ( true ) )
      {
        l.add ( kpi.getKeyName () );
      }
      
      setInput ( l );
    }
    catch ( EC2Exception aEx )
    {
      // Logs the error and shows it to the user in a blocking dialog; the combo stays without
      // input.
      StatusManager.getManager ().handle ( new EC2Status ( aEx ), StatusManager.LOG | StatusManager.BLOCK );
    }
  }
  
  /**
   * Returns the name of the selected key
   * @return key name, or <code>null</code> if none is selected
   */
  public String getKeyPairName ()
  {
    IStructuredSelection s = (IStructuredSelection) getSelection ();
    
    String name = null;
    // An empty selection and NO_KEY both return null, so callers see no difference between them.
    if ( !s.isEmpty () && s.getFirstElement () != NO_KEY )
    {
      name = (String) s.getFirstElement ();
    }
    
    return name;
  }
  
  /**
   * Sets the currently selected key
   * @param aName key name, or <code>null</code> if no key should be used
   */
  public void setKeyPairName ( String aName )
  {
    if ( aName != null )
    {
      // Selection matches by equals(), so a name that is not in the list leaves nothing selected.
      setSelection ( new StructuredSelection ( aName ) );
    }
    else
    {
      setSelection ( new StructuredSelection ( NO_KEY ) );
    }
  }
}
