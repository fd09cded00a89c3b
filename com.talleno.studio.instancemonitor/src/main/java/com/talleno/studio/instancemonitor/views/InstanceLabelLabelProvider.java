/*
 * Supplies the text and the bullet icon for each cell of the instance table, and treats every row
 * element as a ReservationDescription.Instance. Column 0 shows only a state icon with empty text.
 * Columns 1 to 7 each show one instance property, in the same order as the headers built by
 * InstanceMonitorTableColumns.
 */
package com.talleno.studio.instancemonitor.views;

import com.talleno.studio.instancemonitor.InstanceMonitorPlugin;
import com.xerox.amazonws.ec2.ReservationDescription;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class InstanceLabelLabelProvider
    implements ITableLabelProvider
{
    /**
     * The three icons are created once, when the class is loaded, and every instance of this
     * provider shares them.
     */
    private static Image RED    = InstanceMonitorPlugin.getImageDescriptor("/icons/objects/bullet_red.png").createImage(); //$NON-NLS-1$
    private static Image GREEN  = InstanceMonitorPlugin.getImageDescriptor("/icons/objects/bullet_green.png").createImage(); //$NON-NLS-1$
    private static Image YELLOW = InstanceMonitorPlugin.getImageDescriptor("/icons/objects/bullet_yellow.png").createImage(); //$NON-NLS-1$

    

    public InstanceLabelLabelProvider()
    {
        // Do nothing
    }
    
    /**
     * Only column 0 gets an image, so every other index yields null and those cells show text
     * alone. The cast assumes that each element is an Instance.
     */
    @Override
    public Image getColumnImage(
        Object aElement,
        int    aColumnIndex)
    {
        Image result = null;
        
        if (aColumnIndex == 0) {
            result = getStateImage((ReservationDescription.Instance)aElement);
        }
        
        return result;
    }
    
    
    /**
     * A running instance maps to green and a terminated one to red. Any other state falls through
     * to yellow, so yellow marks every instance that is neither running nor terminated.
     */
    private Image getStateImage(
        ReservationDescription.Instance aElement)
    {
        Image result = null;
        
        if (aElement.isRunning()) {
            result = GREEN;
        } else if (aElement.isTerminated()) {
            result = RED;
        } else {
            result = YELLOW;
        }
        return result;
    }

    /**
     * Index 0 returns empty text, so that cell shows only the icon from getColumnImage. An index
     * above 7 returns the placeholder "###" and does not fail.
     */
    @Override
    public String getColumnText(
        Object aElement,
        int    aColumnIndex)
    {
        ReservationDescription.Instance vInstance = (ReservationDescription.Instance)aElement;
        
        switch (aColumnIndex) {
        case 0:  // State
            return ""; //$NON-NLS-1$
            
        case 1:  // InstanceID
            return vInstance.getInstanceId();
            
        case 2:  // State
            return vInstance.getState();
            
        case 3: // AMI
            return vInstance.getImageId();
            
        case 4:  // KernelID
            return vInstance.getKernelId();
            
        case 5:  // RamdiskId
            return vInstance.getRamdiskId();
            
        case 6: // Zone
            return vInstance.getAvailabilityZone();
            
        case 7:
            return vInstance.getDnsName();
            
        default:
            return "###"; //$NON-NLS-1$
        }
    }

    @Override
    public void addListener(
        ILabelProviderListener aListener)
    {
        // Do nothing
    }

    @Override
    public void dispose()
    {
        // Do nothing
    }

    /**
     * Returning false tells the viewer that no property change on an element needs that element to
     * be relabelled.
     */
    @Override
    public boolean isLabelProperty(
        Object aElement,
        String aProperty)
    {
        return false;
    }

    @Override
    public void removeListener(
        ILabelProviderListener aListener)
    {
        // Do nothing
    }
}
