/*
 * Offers a context-menu command that asks the user to confirm and then requests a snapshot of the
 * volume selected in a viewer. selectionChanged caches the first selected VolumeInfo and enables
 * the action only for available or in-use volumes. run later reads that cached volume and calls
 * the EBS service under a busy cursor. Any failure becomes a status that is logged and shown.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.ebs.internal.EBSPlugin;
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

public class CreateSnapshotAction extends SelectionProviderAction {
	private AWSService m_AWS;
	private VolumeInfo m_Volume;

	/**
	 * Starts disabled so the command cannot run before the provider reports a selection.
	 */
	protected CreateSnapshotAction( AWSService aAWS, ISelectionProvider aProvider) {
		super(aProvider, "Create Snapshot");
		setImageDescriptor(EBSPlugin.getImageDescriptor("/images/actions/create_snapshot.png"));
		setEnabled(false);
		m_AWS = aAWS;
	}
	
	@Override
	public void selectionChanged(IStructuredSelection aSelection) {
		if (!aSelection.isEmpty()) {
			m_Volume = (VolumeInfo) aSelection.getFirstElement();
		} else {
			m_Volume = null;
		}
		// Only the first element of a multi-selection counts. An empty selection, or any status
		// other than available or in-use, leaves the action disabled.
		setEnabled( m_Volume != null && (m_Volume.getStatus().equals(EBSService.AVAILABLE) || m_Volume.getStatus().equals(EBSService.IN_USE)));
	}
	
	public void run() {

		boolean rc = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Create Snapshot", "Are you sure you want to create a snapshot of volume "+m_Volume.getVolumeId()+"?");
		if (rc) {
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
					new IRunnableWithProgress() {
						public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
							try {
								m_AWS.getEBSService().createSnapshot(m_Volume.getVolumeId());
								
							} catch (EC2Exception aEx) {
								// EC2Exception is checked, so it is wrapped in
								// InvocationTargetException to leave run(IProgressMonitor) and
								// reach the outer catch.
								throw new InvocationTargetException(aEx);
							}
						}
					});
			} catch (InvocationTargetException aEx) {
				// A generic StudioStatus covers any failure, and an EC2Exception gets an EC2Status
				// instead. LOG|BLOCK writes the status to the log and shows it to the user in a
				// blocking way.
				IStatus status = new StudioStatus(aEx.getTargetException());
				if (aEx.getTargetException() instanceof EC2Exception) {
					status = new EC2Status((EC2Exception)aEx.getTargetException());
				}
				StatusManager.getManager().handle(status, StatusManager.LOG|StatusManager.BLOCK);
			} catch (InterruptedException e) {
			}
		}
	}
}
