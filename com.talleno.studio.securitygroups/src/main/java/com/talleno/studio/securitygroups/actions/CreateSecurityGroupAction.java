/*
 * Toolbar action that prompts for a name and creates a security group with it through the EC2
 * security service. Unlike the permission actions it tracks no selection and never disables
 * itself. The creation runs under a busy cursor. EC2 errors are wrapped to leave the runnable and
 * are then shown in an error dialog.
 */
package com.talleno.studio.securitygroups.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.securitygroups.SecurityGroupsPlugin;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Action for creating a security group
 *
 */
public class CreateSecurityGroupAction extends Action
{
	private AWSService m_EC2;
	private IShellProvider m_ShellProvider;
	
	public CreateSecurityGroupAction(IShellProvider aShellProvider, AWSService aEC2)
	{
		m_ShellProvider = aShellProvider;
		m_EC2 = aEC2;
		setText("Create Security Group");
		setToolTipText("Create Security Group");
		setImageDescriptor(SecurityGroupsPlugin.getImageDescriptor("/icons/actions/create_group.png"));
	}

	@Override
	public void run()
	{
		try {
			// No validator is given, so any text the user enters, empty included, is accepted when
			// OK is pressed.
			final InputDialog dialog = new InputDialog(m_ShellProvider.getShell(), getText(), "Enter Security Group Name:", "", null/*name validator*/);
			if( dialog.open() == Dialog.OK )
			{
			    // busyCursorWhile runs the call off the UI thread. The dialog value is read inside
			    // the runnable, after the dialog has closed, because InputDialog keeps the entered
			    // value.
			    PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
			        public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException
			        {
			            try {
			                // EC2 requires a description, so the name serves as one.
			                m_EC2.getSecurityService().createSecurityGroup(dialog.getValue(), dialog.getValue());
			            } catch (EC2Exception aEx) {
			                throw new InvocationTargetException(aEx);
			            }
			        }
			    });
			}
		} catch(InterruptedException e) {
		} catch(InvocationTargetException aEx) {
			// An interruption is dropped without a message. Other failures use the action text as
			// the title for EC2 errors, and a fixed message for anything else.
			final Throwable target = aEx.getTargetException();
			if(target instanceof EC2Exception) {
			    CloudStudioUIPlugin.showErrorDialog(getText(), ((EC2Exception)target));
			} else {
			    CloudStudioUIPlugin.showErrorDialog("Cannot create security group", target);
			}
		}
	}
}
