/*
 * Hosts the EC2 instance table: createBodyControl builds a table viewer with the columns, the
 * label provider and the terminated-instance filter. It also wires up a background
 * UpdateInstancesJob, and each successful result of that job replaces the viewer input on the UI
 * thread. The view listens to the AWS service for instance and address events. Terminations and
 * address associations, disassociations and releases reschedule the job for a full reload, while
 * started instances are appended directly. dispose cancels the job and removes the listeners that
 * createBodyControl registers last.
 */
package com.talleno.studio.instancemonitor.views;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EC2AddressListener;
import com.talleno.studio.aws.EC2InstanceListener;
import com.talleno.studio.instancemonitor.actions.CopyInstanceIdAction;
import com.talleno.studio.instancemonitor.actions.CopyPrivateDNSAction;
import com.talleno.studio.instancemonitor.actions.CopyPublicDNSAction;
import com.talleno.studio.instancemonitor.actions.RebootInstanceAction;
import com.talleno.studio.instancemonitor.actions.ShowTerminatedAction;
import com.talleno.studio.instancemonitor.actions.TerminateInstanceAction;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.AbstractJob;
import com.talleno.studio.ui.actions.RefreshAction;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;
import com.xerox.amazonws.ec2.TerminatingInstanceDescription;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class InstanceMonitorView extends AbstractCloudStudioView implements EC2InstanceListener, EC2AddressListener
{
    private TableViewer          m_Viewer;
    private UpdateInstancesJob   m_UpdateJob;
    private RefreshAction        m_RefreshAction;
    private TerminateInstanceAction m_TerminateInstanceAction;
    private RebootInstanceAction m_RebootInstanceAction;
    private CopyPublicDNSAction  m_CopyPublicDNSAction;
    private AWSService           m_EC2;
    private CopyPrivateDNSAction m_CopyPrivateDNSAction;
    private CopyInstanceIdAction m_CopyInstanceIdAction;
    private ShowTerminatedAction m_ShowTerminatedAction;
    
    
    
    public InstanceMonitorView()
    {
        // Do nothing
    }

    
    
    @Override
    protected void createBodyControl(
        Composite aParent)
    {
        m_EC2 = AWSPlugin.getAWS();
        m_Viewer = new TableViewer(aParent, SWT.FULL_SELECTION);
        
        new InstanceMonitorTableColumns().createColumns(m_Viewer.getTable());
        m_Viewer.getTable().setHeaderVisible(true);
        m_Viewer.setContentProvider(new ArrayContentProvider());
        m_Viewer.setLabelProvider(new InstanceLabelLabelProvider());
        
        // The filter reads the show-terminated preference itself and refreshes this viewer
        // whenever that preference changes.
        m_Viewer.setFilters(new ViewerFilter[]{new TerminatedInstanceFilter(m_Viewer)});
        
        // Comparing and hashing instances by instance ID lets the viewer match a newly fetched
        // Instance object to the row of an older object with the same ID. The selection restored
        // in onSuccess relies on this match.
        m_Viewer.setComparer(new IElementComparer() {
            
            @Override
            public boolean equals(
                Object aA,
                Object aB)
            {
                if ((aA instanceof Instance) && (aB instanceof Instance)) {
                    Instance vi1 = (Instance)aA;
                    Instance vi2 = (Instance)aB;
                    return vi1.getInstanceId().equals(vi2.getInstanceId());
                }
                return aA.equals(aB);
            }
            
            @Override
            public int hashCode(
                Object aElement)
            {
                if (aElement instanceof Instance) {
                    return ((Instance)aElement).getInstanceId().hashCode();
                } else {
                    return aElement.hashCode();
                }
            }
        });
        
        // The job must exist before makeActions runs, because RefreshAction is built around it.
        m_UpdateJob = new UpdateInstancesJob(m_EC2);
        m_UpdateJob.addJobListener(new AbstractJob.Listener<Collection<Instance>>() {
            
            @Override
            public void onError(
                Throwable aException)
            {
                // Job errors go to the view's error display, and the rows already in the table are
                // left untouched.
                InstanceMonitorView.this.error(aException);
            }
            
            @Override
            public void onSuccess(final
                Collection<Instance> aInstances)
            {
                // The job runs off the UI thread, so the viewer update is posted with syncExec,
                // which blocks the job until the table has been updated.
                Display.getDefault().syncExec(new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        InstanceMonitorView.this.clear();
                        if (m_Viewer.getContentProvider() != null) {
                            // Keep the selection across the input update
                            ISelection vSaved = m_Viewer.getSelection();
                            m_Viewer.setInput(aInstances);
                            m_Viewer.setSelection(vSaved);
                        }
                    }
                });
            }
        });
        // makeActions has to run after m_UpdateJob is assigned and before the menu, view menu and
        // toolbar use the action fields.
        makeActions();
        
        MenuManager vMenu = createMenu();
        // Registering the menu with the site lets other plug-ins contribute items, and making the
        // viewer the selection provider exposes the selected instances to the workbench.
        m_Viewer.getControl().setMenu(vMenu.createContextMenu(m_Viewer.getControl()));
        getSite().registerContextMenu(vMenu, m_Viewer);
        getSite().setSelectionProvider(m_Viewer);
        
        getViewSite().getActionBars().getMenuManager().add(m_ShowTerminatedAction);
        getViewSite().getActionBars().getToolBarManager().add(m_RefreshAction);

        // The refresh action, not the view, is registered as the service listener. The instance
        // and address listeners call back into the methods of this view further down.
        m_EC2.addServiceListener(m_RefreshAction);
        m_EC2.getInstanceService().addInstanceListener(this);
        m_EC2.getAddressService().addAddressListener(this);
    }

    
    
    private void makeActions()
    {
        m_TerminateInstanceAction = new TerminateInstanceAction(m_Viewer, m_EC2);
        m_RebootInstanceAction = new RebootInstanceAction(m_Viewer, m_EC2);
        m_CopyPublicDNSAction = new CopyPublicDNSAction(m_Viewer, m_EC2);
        m_CopyPrivateDNSAction = new CopyPrivateDNSAction(m_Viewer, m_EC2);
        m_CopyInstanceIdAction = new CopyInstanceIdAction(m_Viewer, m_EC2);
        m_ShowTerminatedAction = new ShowTerminatedAction();
        m_RefreshAction = new RefreshAction(m_UpdateJob);
    }
    
    private MenuManager createMenu()
    {
        MenuManager result = new MenuManager();
        // With remove-all-when-shown set, the menu is emptied before each showing and the listener
        // below rebuilds it, so the items are added afresh every time the menu opens.
        result.setRemoveAllWhenShown(true);
        result.addMenuListener(new IMenuListener() {
                
            @Override
            public void menuAboutToShow(
                IMenuManager aManager)
            {
                aManager.add(m_TerminateInstanceAction);
                aManager.add(m_RebootInstanceAction);
                aManager.add(new Separator());
                // The named "additions" and "additionsend" separators are group markers where
                // items contributed through registerContextMenu are placed.
                aManager.add(new Separator("additions")); //$NON-NLS-1$
                aManager.add(new Separator("additionsend")); //$NON-NLS-1$
                aManager.add(new Separator());
                aManager.add(m_CopyInstanceIdAction);
                aManager.add(m_CopyPublicDNSAction);
                aManager.add(m_CopyPrivateDNSAction);
            }
        });
        return result;
    }

    
    
    /**
     * Restarts the job at once and posts a status message while the first describe call runs.
     */
    @Override
    public void onServiceAvailable(
        AWSService aService)
    {
        m_UpdateJob.reschedule();
        message("Describing Instances..."); //$NON-NLS-1$
    }
    
    /**
     * The null checks cover a view whose body control was never created, because these fields are
     * set only in createBodyControl. The three copy actions are created together in makeActions,
     * so checking one of them stands for all three.
     */
    @Override
    public void dispose()
    {
        if (m_UpdateJob != null) {
            m_UpdateJob.cancel();
        }
        if (m_EC2 != null) {
            m_EC2.getAddressService().removeAddressListener(this);
            m_EC2.getInstanceService().removeInstanceListener(this);
            m_EC2.removeServiceListener(m_RefreshAction);
        }
        if (m_CopyInstanceIdAction != null) {
            m_CopyInstanceIdAction.dispose();
            m_CopyPublicDNSAction.dispose();
            m_CopyPrivateDNSAction.dispose();
        }
        super.dispose();
    }

    
    @Override
    public void setFocus()
    {
        m_Viewer.getControl().setFocus();
    }
    
    
    
    /**
     * Started instances are added as rows without a reload, and each added row still passes
     * through the terminated filter.
     */
    @Override
    public void instanceStarted(
        List<Instance> aInstances)
    {
        for (Instance vInstance : aInstances) {
            m_Viewer.add(vInstance);
        }
    }
    
    @Override
    public void instanceTerminated(
        List<TerminatingInstanceDescription> aTerminated)
    {
        // Reload the full instance list
        m_UpdateJob.reschedule();
    }
    
    /**
     * An allocation names no instance, so the list is left as it is.
     */
    @Override
    public void onAddressAllocated(
        String aAddress)
    {
        // Do nothing
    }
    
    /**
     * An address change may alter an instance's public DNS name, which is shown in the last
     * column, so the whole list is reloaded, as it is for the two events below.
     */
    @Override
    public void onAddressAssociated(
        String aInstance,
        String aAddress)
    {
        m_UpdateJob.reschedule();
    }
    
    @Override
    public void onAddressDisassociated(
        String aAddress)
    {
        m_UpdateJob.reschedule();
    }
    
    @Override
    public void onAddressReleases(
        String aAddress)
    {
        m_UpdateJob.reschedule();
    }
}
