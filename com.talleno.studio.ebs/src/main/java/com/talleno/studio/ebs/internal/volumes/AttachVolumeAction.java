/*
 * Context-menu action that attaches the selected available EBS volume to an instance. run opens
 * AttachVolumeDialog to pick a running instance and a device. It then calls the EBS service behind
 * a busy cursor and reports failures as a status that is shown and logged.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.ui.StudioStatus;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.VolumeInfo;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.statushandlers.StatusManager;

public class AttachVolumeAction extends SelectionProviderAction
{
	private AWSService m_AWS;
	
	protected AttachVolumeAction(AWSService aAWS, ISelectionProvider aProvider)
	{
		super(aProvider, "Attach to instance...");
		// Stays disabled until selectionChanged sees an available volume.
		setEnabled(false);
		m_AWS = aAWS;
	}
	public void selectionChanged(IStructuredSelection aSelection)
	{
		VolumeInfo volume = null;
		if (!aSelection.isEmpty())
		{
			volume = (VolumeInfo)aSelection.getFirstElement();
		}
		// Only the first selected element counts, and the action is enabled only when its status
		// equals EBSService.AVAILABLE.
		setEnabled(volume != null && volume.getStatus().equals(EBSService.AVAILABLE));
	}
	public void run()
	{
		final VolumeInfo volume = (VolumeInfo)getStructuredSelection().getFirstElement();
		if (volume == null)
		{
			return;
		}
		final AttachVolumeDialog dialog = new AttachVolumeDialog(m_AWS, volume, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		int rc = dialog.open();
		// OK can be pressed only when the dialog listed and selected an instance, so getInstance
		// is non-null on this path.
		if (rc == MessageDialog.OK)
		{
			try
			{
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress()
				{
					public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException
					{
						try
						{
							// Reads the values the dialog captured in okPressed; the dialog has
							// already closed by this point.
							m_AWS.getEBSService().attachVolume(volume.getVolumeId(), dialog.getInstance().getInstanceId(), dialog.getDevice());
						}
						catch (EC2Exception aEx)
						{
							throw new InvocationTargetException(aEx);
						}
					}
				});
			}
			catch (InvocationTargetException aEx)
			{
				// Non-EC2 causes become a StudioStatus, and EC2 faults become an EC2Status.
				IStatus status = new StudioStatus(aEx.getTargetException());
				if (aEx.getTargetException() instanceof EC2Exception)
				{
					status = new EC2Status((EC2Exception)aEx.getTargetException());
				}
				StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);
			}
			catch (InterruptedException aEx)
			{
				//Operation cancelled
			}
		}
	}
}
