/*
 * Menu action that asks for another group and its owner id, then authorizes that group against the
 * selected security group through the EC2 security service. The request runs under a busy cursor.
 * An EC2 failure is wrapped so it can leave the runnable, and is then reported in an error dialog.
 */
package com.talleno.studio.securitygroups.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.securitygroups.groupdialog.GroupPermissionDialog;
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
 * Action for adding a group permission 
 *
 */
public class AddGroupPermissionAction extends AbstractPermissionAction
{
	public AddGroupPermissionAction(IShellProvider aShellProvider, ISelectionProvider aSelectionProvidier, AWSService aEC2)
	{
		super(aShellProvider, aSelectionProvidier, aEC2);
		setText("Group Permission...");
	}

	@Override
	public void run()
	{
		final GroupPermissionDialog dialog = new GroupPermissionDialog(m_ShellProvider);
		if( dialog.open() == Dialog.OK )
		{
		    try {
		        PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
		            public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException
		            {
		                try {
		                    // The arguments are the selected group's name, then the source group,
		                    // then the owner id. The delete action revokes group pairs in this
		                    // same argument order.
		                    m_EC2.getSecurityService().authorizeSecurityGroup(getGroup().getName(), dialog.getGroup(), dialog.getOwnerId());
		                } catch(EC2Exception aEx) {
		                    throw new InvocationTargetException(aEx);
		                }
		            }
		        });
		    } catch(InterruptedException e) {
		    } catch(InvocationTargetException aEx) {
		        // An interruption is dropped without a message. EC2 errors are titled with the
		        // action text, and any other cause gets a fixed message.
		        Throwable target = aEx.getTargetException();
		        if(target instanceof EC2Exception) {
		            CloudStudioUIPlugin.showErrorDialog(getText(), ((EC2Exception)target));
		        } else {
		            CloudStudioUIPlugin.showErrorDialog("Cannot add group permission", aEx.getTargetException());
		        }
		    }
		}
	}
}
