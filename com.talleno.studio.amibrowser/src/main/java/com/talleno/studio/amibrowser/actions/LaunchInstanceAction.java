/*
 * Launches EC2 instances from the image selected in the browser. The action is enabled only while
 * exactly one image is selected. When run, it fills a start configuration with defaults for that
 * image, lets the user edit it in the launch dialog, and then asks the instance service to start
 * it while a busy cursor is shown. Any failure is reported in an error dialog titled with the
 * launch error message.
 */
package com.talleno.studio.amibrowser.actions;

import com.talleno.studio.amibrowser.ImageBrowserPlugin;
import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.amibrowser.launch.LaunchInstanceDialog;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.InstanceStartConfiguration;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;
import com.xerox.amazonws.ec2.InstanceType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.PlatformUI;

public class LaunchInstanceAction extends AbstractImageAction {
	
	/**
	 * Supplies the parent shell for the launch dialog.
	 */
	private IShellProvider m_ShellProvider;

	public LaunchInstanceAction(IShellProvider aShellProvider, ISelectionProvider aProvider, AWSService aEC2) {
		super(aProvider, aEC2);
		m_ShellProvider = aShellProvider;
		setText(Messages.action_launch_instance_text);		
		setImageDescriptor(ImageBrowserPlugin.getImageDescriptor("/icons/actions/launch_instance.png")); //$NON-NLS-1$
	}

	/**
	 * @see com.talleno.studio.amibrowser.actions.AbstractImageAction#acceptImage(com.xerox.amazonws.ec2.ImageDescription)
	 */
	protected boolean acceptImage(ImageDescription aImage) {
		return true;
	}
	
	public void selectionChanged(IStructuredSelection aSelection) {
		// This overrides the base rule of "at least one". Because acceptImage admits every image,
		// selecting two images disables the action.
		setEnabled(countAccepted() == 1);
	}
	
	public void run() {		
		LaunchInstanceDialog dialog = new LaunchInstanceDialog(m_EC2, m_ShellProvider.getShell());
		// getFirstElement returns null for an empty selection, in which case nothing is opened.
		ImageDescription image = (ImageDescription) getStructuredSelection().getFirstElement();
		if(image != null) {
			// The defaults are one instance minimum and maximum, a public network address, no
			// security groups, and no key pair, kernel, ramdisk or availability zone.
			InstanceStartConfiguration initial = new InstanceStartConfiguration();
			initial.setImageId(image.getImageId());
			initial.setInstanceType(InstanceType.DEFAULT);
			initial.setKeypairName(null);
			initial.setMinimumInstances(1);
			initial.setMaximumInstances(1);
			initial.setSecurityGroups(new ArrayList<String>());
			initial.setPublicNetworkAddress(true);
			initial.setKernelId(null);
			initial.setRamdiskId(null);
			initial.setAvailabilityZone(null);			
			// A null result means the user closed the dialog without launching.
			InstanceStartConfiguration configuration = dialog.open(initial);
			if(configuration != null) {
				try {
					// The runnable may only throw InvocationTargetException or
					// InterruptedException, so EC2Exception is wrapped and unwrapped again below.
					PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
							try {							
								m_EC2.getInstanceService().startInstance(configuration);
							} catch (EC2Exception aEx) {
								throw new InvocationTargetException(aEx);
							}
						}
					});
				} catch (InterruptedException e) {
					// CANCELED
				} catch (InvocationTargetException aEx) {
					// An EC2Exception goes to its own showErrorDialog overload; any other cause is
					// shown as a plain Throwable.
					Throwable target = aEx.getTargetException();
					if(target instanceof EC2Exception)
						CloudStudioUIPlugin.showErrorDialog(Messages.action_launch_instance_error_title, (EC2Exception) target);
					else
						CloudStudioUIPlugin.showErrorDialog(Messages.action_launch_instance_error_title, target);
				}
			}
		}

	}
}
