package com.talleno.studio.aws.ui;

import com.xerox.amazonws.ec2.InstanceType;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo box that lists instance types and allows selection. We provide helpful type-safe methods
 * for setting and getting selections.
 */
public class InstanceTypeSelector extends ComboViewer
{
  /**
   * Constructor
   * @param aList
   */
  public InstanceTypeSelector ( Combo aList )
  {
    super ( aList );
    
    create ();
  }
  
  /**
   * Constructor
   * @param aParent
   * @param aStyle
   */
  public InstanceTypeSelector ( Composite aParent, int aStyle )
  {
    super ( aParent, aStyle );
    
    create ();
  }
  
  /**
   * Initializes and fills the viewer
   */
  private void create ()
  {
    setContentProvider ( new ArrayContentProvider () );
    setLabelProvider ( new LabelProvider () );
    // The input is every InstanceType constant, and each label comes from the constant's
    // toString().
    setInput ( InstanceType.values () );
  }

  /**
   * Sets the currently selected instance type
   * @param aType
   */
  public void setInstanceType ( InstanceType aType )
  {
    // Selection uses equals(), which for enum constants means the same constant.
    setSelection ( new StructuredSelection ( aType ) );
  }
  
  /**
   * Returns the currently selected instance type
   * @return instance or <code>null</code> for none
   */
  public InstanceType getInstanceType ()
  {
    // getFirstElement() gives null for an empty selection, so no type selected returns null.
    return (InstanceType) ( (IStructuredSelection) getSelection () ).getFirstElement ();
  }
}
