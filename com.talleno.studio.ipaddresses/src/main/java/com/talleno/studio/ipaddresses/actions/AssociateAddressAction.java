/*
 * An object-contributed action that gives the selected instance a submenu of the account's
 * addresses, where choosing one associates it with that instance. setActivePart loads the address
 * list and installs the menu creator. From then on, listener callbacks keep the list current: an
 * allocation appends to it and a release drops it until the next setActivePart. selectionChanged
 * records the instance and enables the action only for running or pending instances. The submenu
 * is rebuilt each time it opens, and the address the instance currently resolves to is shown
 * checked.
 */
package com.talleno.studio.ipaddresses.actions;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.EC2AddressListener;
import com.talleno.studio.ipaddresses.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.AddressInfo;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ReservationDescription;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class AssociateAddressAction implements IObjectActionDelegate, IActionDelegate2, EC2AddressListener {

	/**
	 * Cached addresses. Null means they are not loaded yet, a load failed, or a release dropped
	 * them, and setActivePart reloads them on its next call.
	 */
	private List<AddressInfo> m_Addresses;
	/**
	 * Installed on the action by setActivePart. It builds only drop-down submenus, not menus
	 * attached to a control.
	 */
	private IMenuCreator m_MenuCreator = new IMenuCreator() {
		private Menu m_Menu;

		public void dispose() {
			if (m_Menu != null)
				m_Menu.dispose();
		}

		public Menu getMenu(Menu aParent) {
			m_Menu = new Menu(aParent);
			m_Menu.addMenuListener(new MenuListener() {

				public void menuHidden(MenuEvent aE) {
				}

				// Removes the previous items first, so items never pile up across openings.
				public void menuShown(MenuEvent aE) {
					Menu menu = (Menu) aE.widget;
					for (MenuItem item : menu.getItems())
						item.dispose();
					// Stays null when no instance is selected or the DNS lookup fails; then no
					// item is checked.
					String ip = null;
					if (m_SelectedInstance != null) {
						try {
							// The instance's DNS name is resolved to a textual IP, which is then
							// compared with each address's public IP string.
							ip = InetAddress.getByName(m_SelectedInstance.getDnsName()).getHostAddress();
						} catch (UnknownHostException aEx) {
							// nothing we can do here
						}
					}
					// the list is dropped after a release or when describing the addresses failed
					if (m_Addresses == null)
						return;
					for (AddressInfo address : m_Addresses) {
						MenuItem item = new MenuItem((Menu) aE.widget, SWT.CHECK);
						item.setText(address.getPublicIp());
						// Each item captures its own address, so picking it associates that public
						// IP with the currently selected instance.
						item.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent aE) {
								associateAddress(address.getPublicIp());
							}
						});
						// Checks the item whose public IP equals the instance's resolved IP, which
						// marks the address it already holds.
						item.setSelection(ip != null && ip.equals(address.getPublicIp()));
					}
				}
			});
			return m_Menu;
		}

		// Returning null means this action offers no menu for a plain control.
		public Menu getMenu(Control aParent) {
			return null;
		}
	};
	/**
	 * Guards against registering the listener again, since setActivePart can be called many times.
	 */
	private boolean m_ListenerAttached;
	private ReservationDescription.Instance m_SelectedInstance;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.
	 * action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction aAction, IWorkbenchPart aTargetPart) {
		// A failed load shows an error and leaves the list null, so the next call tries again.
		if (m_Addresses == null) {
			try {
				m_Addresses = AWSPlugin.getAWS().getAddressService().describeAddresses();
			} catch (EC2Exception aEx) {
				CloudStudioUIPlugin.showErrorDialog(Messages.menu_describe_addresses_error, aEx);
			}
		}
		// Installs the shared menu creator only when the action does not already hold it.
		if (aAction.getMenuCreator() != m_MenuCreator) {
			aAction.setMenuCreator(m_MenuCreator);
		}
		if (!m_ListenerAttached) {
			AWSPlugin.getAWS().getAddressService().addAddressListener(this);
			m_ListenerAttached = true;
		}
		// Kept disabled until selectionChanged sees a suitable instance.
		aAction.setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction aAction) {
	}

	public void init(IAction aAction) {
	}

	/**
	 * run does nothing; the real work happens when a submenu item is picked.
	 */
	public void runWithEvent(IAction aAction, Event aEvent) {
		run(aAction);
	}

	/**
	 * Called when the part closes: the delegate stops listening to the address service.
	 */
	public void dispose() {
		// Unregisters the listener so the address service no longer calls back into a closed part.
		AWSPlugin.getAWS().getAddressService().removeAddressListener(this);
	}

	public void associateAddress(final String aAddress) {
		try {
			// If no instance is selected by the time this runs, nothing is associated.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
					try {
						if (m_SelectedInstance != null) {
							AWSPlugin.getAWS().getAddressService().associateAddress(m_SelectedInstance.getInstanceId(),
									aAddress);
						}
					} catch (EC2Exception aEx) {
						throw new InvocationTargetException(aEx);
					}
				}
			});
		} catch (InvocationTargetException aEx) {
			// Shows the wrapper exception as it is, without unwrapping it.
			CloudStudioUIPlugin.showErrorDialog(Messages.action_associate_error_title, aEx);
		} catch (InterruptedException aEx) {
			// not expected
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction aAction, ISelection aSelection) {
		IStructuredSelection selection = (IStructuredSelection) aSelection;
		if (selection.isEmpty()) {
			m_SelectedInstance = null;
			aAction.setEnabled(false);
		} else {
			// Only the first selected element is used. Association is offered for running or
			// pending instances.
			m_SelectedInstance = (ReservationDescription.Instance) selection.getFirstElement();
			aAction.setEnabled(m_SelectedInstance.isRunning() || m_SelectedInstance.isPending());
		}
	}

	/**
	 * The cache holds only the list of addresses, so association changes do not affect it.
	 */
	public void onAddressDisassociated(String aAddress) {
		// nothing to do here
	}

	/**
	 * New addresses are appended with no instance. When the list is null nothing is added, because
	 * the next setActivePart reloads the full list.
	 */
	public void onAddressAllocated(String aAddress) {
		if (m_Addresses != null)
			m_Addresses.add(new AddressInfo(aAddress, null));
	}

	public void onAddressAssociated(String aInstance, String aAddress) {
		// nothing to do here
	}

	/**
	 * Dropping the list forces a fresh describe on the next setActivePart, instead of removing the
	 * single entry.
	 */
	public void onAddressReleases(String aAddress) {
		m_Addresses = null;
	}
}
