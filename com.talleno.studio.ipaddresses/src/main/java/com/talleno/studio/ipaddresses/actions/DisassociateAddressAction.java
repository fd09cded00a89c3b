/*
 * An object-contributed action that, after the user confirms, detaches the address from the
 * selected instance. It finds the address by resolving the instance's DNS name to an IP and passes
 * that IP to the address service under a busy cursor. selectionChanged enables the action only for
 * a running instance, while setActivePart disables it until a selection arrives.
 */
package com.talleno.studio.ipaddresses.actions;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.ipaddresses.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.ReservationDescription;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Detaches the address from the selected running instance
 */
public class DisassociateAddressAction implements IObjectActionDelegate {

	/**
	 * Set by selectionChanged and read by run. It is null when the selection is empty.
	 */
	private ReservationDescription.Instance m_Instance;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.
	 * action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction aAction, IWorkbenchPart aTargetPart) {
		aAction.setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction aAction) {
		try {
			// Declining the question returns with nothing changed.
			if (!MessageDialog.openQuestion(null, Messages.action_disassociate_query_title,
					Messages.action_disassociate_query_message))
				return;
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
					try {
						// Any exception is wrapped and shown in the error dialog, including a
						// failed DNS lookup.
						String ip = InetAddress.getByName(m_Instance.getDnsName()).getHostAddress();
						AWSPlugin.getAWS().getAddressService().disassociateAddress(ip);
					} catch (Exception aEx) {
						throw new InvocationTargetException(aEx);
					}
				}
			});
		} catch (InvocationTargetException aEx) {
			CloudStudioUIPlugin.showErrorDialog(Messages.action_disassociate_error_title, aEx);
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
			aAction.setEnabled(false);
			m_Instance = null;
		} else {
			m_Instance = (ReservationDescription.Instance) selection.getFirstElement();
			// Only running instances qualify here, unlike association, which also accepts pending
			// ones.
			aAction.setEnabled(m_Instance.isRunning());
		}
	}
}
