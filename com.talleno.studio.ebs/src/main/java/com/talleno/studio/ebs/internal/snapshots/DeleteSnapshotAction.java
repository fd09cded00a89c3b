/*
 * Context-menu action that deletes the selected EBS snapshot after the user confirms. Selection
 * changes enable it only for a completed snapshot. run asks for confirmation, calls the EBS
 * service on a background thread behind a busy cursor, and reports any failure through the status
 * manager.
 */
package com.talleno.studio.ebs.internal.snapshots;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.ebs.internal.EBSPlugin;
import com.talleno.studio.ui.StudioStatus;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.SnapshotInfo;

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

public class DeleteSnapshotAction extends SelectionProviderAction
{
	private AWSService m_AWS;
	
	protected DeleteSnapshotAction(AWSService aAWS, ISelectionProvider aProvider)
	{
		super(aProvider, "Delete...");
		m_AWS = aAWS;
		// Starts disabled and stays so until selectionChanged sees a selection that passes its
		// check.
		setEnabled(false);
		setImageDescriptor(EBSPlugin.getImageDescriptor("/images/actions/delete_snapshot.png"));
	}
	public void selectionChanged(IStructuredSelection aSelection)
	{
		SnapshotInfo snapshot = null;
		if (!aSelection.isEmpty())
		{
			snapshot = (SnapshotInfo)aSelection.getFirstElement();
		}
		// Only the first selected element is checked. An empty selection, or any status other than
		// SNAPSHOT_COMPLETED, leaves the action disabled.
		setEnabled(snapshot != null && snapshot.getStatus().equals(EBSService.SNAPSHOT_COMPLETED));
	}
	public void run()
	{
		final SnapshotInfo snapshot = (SnapshotInfo)getStructuredSelection().getFirstElement();
		// Returns early if run is invoked while the selection is empty.
		if (snapshot == null)
		{
			return;
		}
		boolean rc = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Delete Snapshot", "Are you sure you want to delete snapshot: " + snapshot.getSnapshotId() + "?");
		if (rc)
		{
			try
			{
				// busyCursorWhile runs the runnable off the UI thread. Its signature allows only
				// InvocationTargetException and InterruptedException, so the EC2Exception is
				// wrapped here and unwrapped below.
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress()
				{
					public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException
					{
						try
						{
							m_AWS.getEBSService().deleteSnapshot(snapshot.getSnapshotId());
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
				// Starts from a generic status and replaces it with EC2Status when the wrapped
				// cause is an EC2Exception. The result is both shown and logged.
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
