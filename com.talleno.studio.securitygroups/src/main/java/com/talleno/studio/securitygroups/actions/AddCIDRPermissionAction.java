/*
 * Menu action that asks for a CIDR rule in a dialog and, on OK, grants it to the selected security
 * group through the EC2 security service. The call runs under a busy cursor. An EC2 failure is
 * wrapped so it can leave the runnable, and is then shown in an error dialog.
 */
package com.talleno.studio.securitygroups.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.securitygroups.cidrdialog.CIDRPermissionDialog;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Action for adding a security group CIDR permission 
 *
 */
public class AddCIDRPermissionAction extends AbstractPermissionAction
{
	public AddCIDRPermissionAction(IShellProvider aShellProvider, ISelectionProvider aSelectionProvider, AWSService aEC2)
	{
		super(aShellProvider, aSelectionProvider, aEC2);
		setText("CIDR Permission...");
	}

	@Override
	public void run()
	{
		final CIDRPermissionDialog dialog = new CIDRPermissionDialog(m_ShellProvider);
		if( dialog.open() == Dialog.OK )
		{
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException
					{
					    try {
	                        // The protocol is passed as its code, and from, to and CIDR come
	                        // straight from the dialog. The group name is read from the selection
	                        // cached by the base class.
	                        m_EC2.getSecurityService().authorizeSecurityGroup(getGroup().getName(), dialog.getProtocol().getCode(), dialog.getFrom(), dialog.getTo(), dialog.getCIDR());
					    } catch (EC2Exception aEx) {
					        throw new InvocationTargetException(aEx);
					    }
					}
				});
			} catch (InterruptedException e) {
			} catch(InvocationTargetException aEx) {
				// An interruption is dropped without a message. EC2 errors get a dialog titled
				// with the action text, and any other cause gets a fixed message.
				Throwable target = aEx.getTargetException();
				if(target instanceof EC2Exception) {
				    CloudStudioUIPlugin.showErrorDialog(getText(), ((EC2Exception)target));
				} else {
				    CloudStudioUIPlugin.showErrorDialog("Cannot add CIDR permission", aEx.getTargetException());
				}
			} 
		}
	}
}
