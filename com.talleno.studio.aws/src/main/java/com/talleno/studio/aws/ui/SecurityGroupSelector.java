/*
 * Shows a checkbox table of security group names, fetched once from the AWS security service when
 * the viewer is built. The list is sorted by label. Callers set and read the checked groups as
 * name strings. If the fetch throws, the error is logged and reported in a blocking way, no input
 * is set, and the table stays empty.
 */
package com.talleno.studio.aws.ui;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.EC2Status;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.GroupDescription;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Provides a viewer for selecting multiple AWS security groups.
 */
public class SecurityGroupSelector extends CheckboxTableViewer
{
  /**
   * Constructor
   * @param aTable
   */
  public SecurityGroupSelector ( Table aTable )
  {
    super ( aTable );
    
    create ();
  }

  /**
   * Initializes widget
   */
  private void create ()
  {
    setContentProvider ( new ArrayContentProvider () );
    // ViewerSorter compares the labels, and the plain LabelProvider labels each name with its
    // toString, so the rows sort by group name.
    setSorter ( new ViewerSorter () );
    setLabelProvider ( new LabelProvider () );
    
    // Find all groups
    try
    {
      Collection<GroupDescription> l = AWSPlugin.getAWS ().getSecurityService ().describeSecurityGroups ( true );
      
      ArrayList<String> names = new ArrayList<String> ();
      for ( GroupDescription g : l )
      {
        // Only the names are kept, so the table elements are strings; that is why setSelected and
        // getSelected can match groups by name.
        names.add ( g.getName () );
      }
      
      setInput ( names );
    }
    catch ( EC2Exception aEx )
    {
      StatusManager.getManager ().handle ( new EC2Status ( aEx ), StatusManager.LOG | StatusManager.BLOCK );
    }
  }

  /**
   * Sets the currently selected security groups
   * @param aSelected
   */
  public void setSelected ( Collection<String> aSelected )
  {
    // Replaces the previous checks: any name that is not in the table is ignored, and a null
    // collection throws.
    setCheckedElements ( aSelected.toArray () );
  }
  
  /**
   * Returns all selected security groups.
   * @return collection of groups
   */
  public Collection<String> getSelected ()
  {
    ArrayList<String> result = new ArrayList<String> ();
    
    for ( Object o : getCheckedElements () )
    {
      result.add ( o.toString () );
    }
    
    return result;
  }
}
