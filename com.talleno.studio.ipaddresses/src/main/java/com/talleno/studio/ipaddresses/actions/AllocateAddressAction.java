/*
 * A toolbar or menu action that asks the address service of the AWS service passed to its
 * constructor to allocate a new address. The call runs under a busy cursor through the workbench
 * progress service, and an EC2 failure is shown in an error dialog.
 */
package com.talleno.studio.ipaddresses.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ipaddresses.CloudIPAddressesPlugin;
import com.talleno.studio.ipaddresses.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

public class AllocateAddressAction extends Action {
	/**
	 * Supplied by the constructor; run reaches the address service through it each time.
	 */
	private AWSService m_EC2;

	public AllocateAddressAction(AWSService aEC2) {
		super();
		setText(Messages.allocate_address_action_text);
		setImageDescriptor(CloudIPAddressesPlugin.getImageDescriptor("/icons/actions/allocate.png"));
		m_EC2 = aEC2;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		try {
			// busyCursorWhile blocks the UI with a busy cursor while the runnable works, and
			// passes its checked exceptions back to this caller.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
					try {
						m_EC2.getAddressService().allocateAddress();
					} catch (EC2Exception aEx) {
						// IRunnableWithProgress.run may only throw InvocationTargetException or
						// InterruptedException, so the EC2 error is wrapped here and unwrapped in
						// the catch below.
						throw new InvocationTargetException(aEx);
					}
				}
			});
		} catch (InvocationTargetException aEx) {
			// The wrapped EC2Exception is taken back out so the dialog shows the service's own
			// error.
			CloudStudioUIPlugin.showErrorDialog(Messages.allocate_address_error_title,
					(EC2Exception) aEx.getTargetException());
		} catch (InterruptedException aEx) {
			// not expected
		}
	}
}
