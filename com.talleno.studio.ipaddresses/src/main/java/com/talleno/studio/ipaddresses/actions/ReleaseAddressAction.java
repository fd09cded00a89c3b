/*
 * An action bound to a selection provider listing AddressInfo items, enabled whenever that
 * selection is not empty. After the user confirms, it releases the first selected address's public
 * IP through the address service under a busy cursor. Failures are shown in an error dialog.
 */
package com.talleno.studio.ipaddresses.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ipaddresses.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.AddressInfo;
import com.xerox.amazonws.ec2.EC2Exception;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Releases an IP address
 */
public class ReleaseAddressAction extends SelectionProviderAction {

	private AWSService m_EC2;

	public ReleaseAddressAction(AWSService aEC2, ISelectionProvider aProvider) {
		// Passing the provider to the super constructor makes SelectionProviderAction forward that
		// provider's selection changes to selectionChanged.
		super(aProvider, Messages.release_address_action_text);
		m_EC2 = aEC2;
		// Disabled until the provider first reports a non-empty selection.
		setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.SelectionProviderAction#selectionChanged(org.
	 * eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void selectionChanged(IStructuredSelection aSelection) {
		setEnabled(!aSelection.isEmpty());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		if (MessageDialog.openQuestion(null, Messages.release_address_action_query_title,
				Messages.release_address_action_query_text)) {
			try {
				// The selection is read before the runnable starts and kept final so the inner
				// class can capture it.
				final AddressInfo address = (AddressInfo) getStructuredSelection().getFirstElement();
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
						try {
							if (address != null) {
								m_EC2.getAddressService().releaseAddress(address.getPublicIp());
							}
						} catch (EC2Exception aEx) {
							throw new InvocationTargetException(aEx);
						}
					}
				});
			} catch (InvocationTargetException aEx) {
				// An EC2Exception goes to its own showErrorDialog overload. Any other cause is
				// passed on unchanged.
				if (aEx.getTargetException() instanceof EC2Exception) {
					CloudStudioUIPlugin.showErrorDialog(Messages.release_address_error_title,
							(EC2Exception) aEx.getTargetException());
				} else {
					CloudStudioUIPlugin.showErrorDialog(Messages.release_address_error_title, aEx.getTargetException());
				}
			} catch (InterruptedException aEx) {
				// not expected
			}
		}
	}

}
