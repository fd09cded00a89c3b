/*
 * Hides terminated instances from the viewer unless the show-terminated preference is set. The
 * flag is read once at construction and then kept in step by a preference listener, which
 * refreshes the viewer on each change. That listener is removed when the viewer's control is
 * disposed, so the control must already exist when the filter is built.
 */
package com.talleno.studio.instancemonitor.views;

import com.talleno.studio.instancemonitor.InstanceMonitorPlugin;
import com.talleno.studio.instancemonitor.InstanceMonitorPreferenceConstants;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TerminatedInstanceFilter extends ViewerFilter
{
    /**
     * This is the same preference store whose show-terminated key the listener in the constructor
     * watches.
     */
    private final IPreferenceStore  m_PreferenceStore = InstanceMonitorPlugin.getDefault().getPreferenceStore();
    private boolean                 m_ShowTerminated;
    private Viewer                  m_Viewer;
    
    public TerminatedInstanceFilter(
        Viewer aViewer)
    {
        m_Viewer = aViewer;
        m_ShowTerminated = m_PreferenceStore.getBoolean(InstanceMonitorPreferenceConstants.P_SHOW_TERMINATED);
        final IPropertyChangeListener vListener = new IPropertyChangeListener() {
            
            @Override
            public void propertyChange(
                PropertyChangeEvent aEvent)
            {
                if (aEvent.getProperty().equals(InstanceMonitorPreferenceConstants.P_SHOW_TERMINATED)) {
                    // The cast assumes the new value arrives as a Boolean object. The refresh then
                    // runs select again for every element with the new flag.
                    m_ShowTerminated = ((Boolean)aEvent.getNewValue()).booleanValue();
                    m_Viewer.refresh();
                }
            }
        };
        m_PreferenceStore.addPropertyChangeListener(vListener);
        // The listener goes with the viewer, so a closed view is no longer refreshed.
        m_Viewer.getControl().addDisposeListener(aEvent -> m_PreferenceStore.removePropertyChangeListener(vListener));
    }
    @Override
    public boolean select(
        Viewer aViewer,
        Object aParentElement,
        Object aElement)
    {
        // Elements pass by default. Only when terminated instances are hidden is the element cast
        // to Instance and checked.
        boolean result = true;
        
        if (!m_ShowTerminated) {
            result = !((Instance)aElement).isTerminated();
        }
        return result;
    }
}
