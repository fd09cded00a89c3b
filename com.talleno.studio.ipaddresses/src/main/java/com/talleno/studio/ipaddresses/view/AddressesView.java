/*
 * Shows the addresses reported by the EC2 address service in a two-column table and keeps it
 * current. createBodyControl builds the viewer and wires UpdateAddressesJob so that the job's
 * result replaces the table input on the UI thread. It also creates the refresh, allocate and
 * release actions and subscribes to address and instance events. Most events reschedule the job to
 * reload the whole list, while a new allocation is added to the table directly. dispose removes
 * both subscriptions.
 */
package com.talleno.studio.ipaddresses.view;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EC2AddressListener;
import com.talleno.studio.aws.EC2InstanceListener;
import com.talleno.studio.ipaddresses.Messages;
import com.talleno.studio.ipaddresses.actions.AllocateAddressAction;
import com.talleno.studio.ipaddresses.actions.ReleaseAddressAction;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.AbstractJob;
import com.talleno.studio.ui.actions.RefreshAction;
import com.xerox.amazonws.ec2.AddressInfo;
import com.xerox.amazonws.ec2.ReservationDescription;
import com.xerox.amazonws.ec2.TerminatingInstanceDescription;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AddressesView extends AbstractCloudStudioView implements EC2AddressListener, EC2InstanceListener {

    private AWSService m_EC2;

    private TableViewer m_Viewer;

    private UpdateAddressesJob m_UpdateAddressesJob;

    private RefreshAction m_RefreshAction;

    private AllocateAddressAction m_AllocateAction;

    private ReleaseAddressAction m_ReleaseAction;

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    protected void createBodyControl(Composite aParent) {
        m_EC2 = AWSPlugin.getAWS();

        m_Viewer = new TableViewer(aParent, SWT.FULL_SELECTION);
        new AddressesTableColumns().createColumns(m_Viewer.getTable());
        m_Viewer.getTable().setHeaderVisible(true);
        
        m_Viewer.setContentProvider(new ArrayContentProvider());
        m_Viewer.setLabelProvider(new AddressesLabelProvider());
        // Rows are matched by public IP alone, so an AddressInfo whose instance id changed still
        // counts as the same element. equals and hashCode must agree on that key. Elements that
        // are not AddressInfo fall back to their own equals and hashCode.
        m_Viewer.setComparer(new IElementComparer() {
            
			public boolean equals(Object aA, Object aB) {
                if (aA instanceof AddressInfo && aB instanceof AddressInfo) {
                    AddressInfo vi1 = (AddressInfo)aA;
                    AddressInfo vi2 = (AddressInfo)aB;
                    return vi1.getPublicIp()
                            .equals(vi2.getPublicIp());
                }
                return aA.equals(aB);
            }

            public int hashCode(Object aElement) {
                if (aElement instanceof AddressInfo) {
                    return ((AddressInfo)aElement).getPublicIp().hashCode();
                }
                return aElement.hashCode(); 
            }
        });
        
        m_UpdateAddressesJob = new UpdateAddressesJob(m_EC2);
        m_UpdateAddressesJob.addJobListener(new AbstractJob.Listener<Collection<AddressInfo>>() {

			public void onError(Throwable aException) {
				error(aException);
			}

			public void onSuccess(final Collection<AddressInfo> aAddresses) {
				// The job runs off the UI thread, so the table is updated inside syncExec on the
				// display thread, which blocks the job until the new input is set.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						clear();
						m_Viewer.setInput(aAddresses);
					}
				});
			}
        });
        
        // This must run after the job and viewer exist, because the refresh and release actions
        // are built from them, and before the menu and toolbar use the actions.
        makeActions();
        
        MenuManager manager =  createMenu();
        m_Viewer.getControl().setMenu(manager.createContextMenu(m_Viewer.getControl()));
        
        getSite().registerContextMenu(manager, m_Viewer);
        getSite().setSelectionProvider(m_Viewer);

        getViewSite().getActionBars().getToolBarManager().add(m_AllocateAction);
        getViewSite().getActionBars().getToolBarManager().add(m_RefreshAction);
        
        // Subscriptions come last, once the job they schedule exists; dispose removes these same
        // two.
        m_EC2.getAddressService().addAddressListener(this);
        m_EC2.getInstanceService().addInstanceListener(this);
    }

    private void makeActions() {
		m_RefreshAction = new RefreshAction(m_UpdateAddressesJob);
		m_AllocateAction = new AllocateAddressAction(m_EC2);
		m_ReleaseAction = new ReleaseAddressAction(m_EC2, m_Viewer);
	}
    
	private MenuManager createMenu() {
		MenuManager manager = new MenuManager();
		// The menu is emptied before each showing and rebuilt by the listener below, so items are
		// never added twice.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager aManager) {
				aManager.add(new Separator());
				aManager.add(m_ReleaseAction);
				aManager.add(new Separator());
				// The standard additions group marks where items contributed through the
				// site-registered context menu are placed.
				aManager.add(new Separator("additions"));
			}
		});
		return manager;
	}
	
	@Override
    public void dispose() {
		m_EC2.getAddressService().removeAddressListener(this);
		m_EC2.getInstanceService().removeInstanceListener(this);
		super.dispose();
	}

	public void onServiceAvailable(AWSService aService) {
		message(Messages.view_describing_addresses_message);
		// The first load starts here: the job fetches the list in the background and fills the
		// table through the success listener.
		m_UpdateAddressesJob.schedule();
	}

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
    	m_Viewer.getControl().setFocus();
    }

	public void onAddressAllocated(String aAddress) {
		// A new allocation is added to the table with no instance id instead of reloading. Because
		// the comparer keys on the IP, a later reload treats this row as the same element.
		m_Viewer.add(new AddressInfo(aAddress, null));
	}

	public void onAddressReleases(String aAddress) {
		// A release, association change or termination changes which rows exist or what their
		// instance column shows, so the whole list is reloaded.
		m_UpdateAddressesJob.schedule();
	}

	public void onAddressAssociated(String aInstance, String aAddress) {
		m_UpdateAddressesJob.schedule();
	}

	public void onAddressDisassociated(String aAddress) {
		m_UpdateAddressesJob.schedule();
	}

	
	/**
	 * Instance starts leave the table as it is.
	 */
	public void instanceStarted(List<ReservationDescription.Instance> aInstances) {
		
	}

	public void instanceTerminated(List<TerminatingInstanceDescription> aTerminated) {
		m_UpdateAddressesJob.schedule();
	}
}
