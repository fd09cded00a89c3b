package com.talleno.studio.aws.ui;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.aws.internal.Messages;
import com.xerox.amazonws.ec2.AvailabilityZone;
import com.xerox.amazonws.ec2.EC2Exception;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Provides a widget for selecting an {@link AvailabilityZone}.
 */
public class AvailabilityZoneSelector extends ComboViewer
{
  /**
   * Placeholder object that indicates automatic zone selection
   */
  public static final Object AUTOMATIC = new Object ();
  
  /**
   * Zones by name from the current input, so a zone can be selected again from just its name.
   */
  private Map<String, AvailabilityZone> m_Zones = new HashMap<String, AvailabilityZone> ();
  private boolean                       m_ShowAutomatic = true;
  
  /**
   * Constructor
   * @param aList
   */
  public AvailabilityZoneSelector ( Combo aList )
  {
    super ( aList );
    
    create ();
  }
  
  /**
   * Constructor
   * @param aParent
   * @param aStyle
   * @param aShowAutomatic
   */
  public AvailabilityZoneSelector ( Composite aParent, int aStyle, boolean aShowAutomatic )
  {
    super ( aParent, aStyle );
    
    // Must be set before create(), which reads it to decide whether AUTOMATIC is listed.
    m_ShowAutomatic = aShowAutomatic;
    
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
        // Checked by identity, because AUTOMATIC is a plain marker object and not a zone.
        if ( aElement == AUTOMATIC )
        {
          return Messages.launch_dialog_general_any_zone_label;
        }
        
        AvailabilityZone z = (AvailabilityZone) aElement;
        // Label is "name (state)"; a null name prints as "null" and does not throw.
        return z.getName () + " (" + z.getState () + ")";
      }
    });
    
    // Find all availability zones
    try
    {
      ArrayList<Object> zones = new ArrayList<Object> ();
      
      if ( m_ShowAutomatic )
      {
        zones.add ( AUTOMATIC );
      }
      
      zones.addAll ( AWSPlugin.getAWS ().getInstanceService ().describeAvailabilityZones () );
      
      setInput ( zones );
      
      // Set initial selection
      if ( zones.size () > 0 )
      {
        // Selects AUTOMATIC when it is listed, otherwise the first zone returned.
        setSelection ( new StructuredSelection ( zones.get ( 0 ) ) );
      }
    }
    catch ( EC2Exception aEx )
    {
      // On failure no input is set, so the combo stays empty; the user is shown why.
      StatusManager.getManager ().handle ( new EC2Status ( aEx ), StatusManager.SHOW | StatusManager.LOG );
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ColumnViewer#inputChanged(java.lang.Object, java.lang.Object)
   */
  @Override
  protected void inputChanged ( Object aNew, Object aOld )
  {
    // Rebuilt on each input change; if two zones share a name, the later one wins. The cast below
    // means the input must be a Collection.
    m_Zones = new HashMap<String, AvailabilityZone> ();
    
    // Cache zones so we can find them again later
    for ( Object o : (Collection<?>) aNew )
    {
      if ( o instanceof AvailabilityZone )
      {
        AvailabilityZone z = (AvailabilityZone) o;
        
        m_Zones.put ( z.getName (), z );
      }
    }

    // The cache is filled first, so it is ready once the superclass refreshes the viewer.
    super.inputChanged ( aNew, aOld );
  }
  
  /**
   * Returns the selected availability zone as a string.
   * @return zone name or <code>null</code> if no explicit zone is specified
   */
  public String getZoneAsName ()
  {
    IStructuredSelection s = (IStructuredSelection) getSelection ();
    
    if ( s.getFirstElement () instanceof AvailabilityZone )
    {
      return ( (AvailabilityZone) s.getFirstElement () ).getName ();
    }
    else
    {
      // Covers both AUTOMATIC and an empty selection.
      return null;
    }
  }

  /**
   * Sets the currently selected zone by name.
   * @param aName zone name or <code>null</code> for automatic selection
   */
  public void setZoneByName ( String aName )
  {
    if ( aName == null )
    {
      // If AUTOMATIC is not listed, a null name leaves the selection unchanged.
      if ( m_ShowAutomatic )
      {
        setSelection ( new StructuredSelection ( AUTOMATIC ) );
      }
    }
    else
    {
      setSelection ( new StructuredSelection ( m_Zones.get ( aName ) ) );
    }
  }
  
}
