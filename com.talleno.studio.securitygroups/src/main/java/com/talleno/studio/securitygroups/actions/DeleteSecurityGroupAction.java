/*
 * Toolbar action that deletes the first selected security group after the user confirms it by
 * name. It starts disabled and is enabled whenever the selection is non-empty. The delete runs
 * under a busy cursor. EC2 failures are wrapped out of the runnable and shown in an error dialog
 * titled with the action's text.
 */
package com.talleno.studio.securitygroups.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.securitygroups.SecurityGroupsPlugin;
import com.talleno.studio.securitygroups.views.GroupDescriptionWrapper;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.GroupDescription;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Action for deleting a security group
 *
 */
public class DeleteSecurityGroupAction extends SelectionProviderAction 
{
	private AWSService m_EC2;
	private IShellProvider m_ShellProvider;
	
	public DeleteSecurityGroupAction(IShellProvider aShellProvider, ISelectionProvider aSelectionProvider, AWSService aEC2)
	{
		// This label also serves as the tooltip and as the title of the confirmation and error
		// dialogs.
		super(aSelectionProvider, "Delete Security Group");
		m_ShellProvider = aShellProvider;
		m_EC2 = aEC2;
		setToolTipText(getText());
		setImageDescriptor(SecurityGroupsPlugin.getImageDescriptor("/icons/actions/delete_group.png"));
		setEnabled(false);
	}
	
	@Override
	public void selectionChanged(IStructuredSelection aSelection)
	{
		// Any non-empty selection enables the action; the element type is checked only by the cast
		// in run.
		setEnabled( !aSelection.isEmpty());
	}

	@Override
	public void run()
	{
		// The selection is read again at run time instead of being cached, and an empty selection
		// does nothing.
		final IStructuredSelection ss = getStructuredSelection();
		if(!ss.isEmpty())
		{
			// Held in a final local so the background runnable deletes the same group that was
			// named in the confirmation.
			final GroupDescription group = ((GroupDescriptionWrapper)ss.getFirstElement()).getDescription();
			boolean yes = MessageDialog.openConfirm(m_ShellProvider.getShell(), getText(), "Are you sure you want to delete a security group: " + group.getName() + "?");
			if( yes ) {	
				try {
				    PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException
						{
						    try {
							    // The whole description is passed here, whereas the permission
							    // actions pass only the group name.
							    m_EC2.getSecurityService().deleteSecurityGroup(group);
						    } catch (EC2Exception aEx) {
						        throw new InvocationTargetException(aEx);
						    }
						}
					});
				} catch (InterruptedException e) {
				} catch (InvocationTargetException aEx) {
					final Throwable target = aEx.getTargetException();
					if(target instanceof EC2Exception) {
					    CloudStudioUIPlugin.showErrorDialog(getText(), ((EC2Exception)target));
				    } else {
				        CloudStudioUIPlugin.showErrorDialog("Cannot delete security group", target);
				    }
				}
			}
		}
	}
}
