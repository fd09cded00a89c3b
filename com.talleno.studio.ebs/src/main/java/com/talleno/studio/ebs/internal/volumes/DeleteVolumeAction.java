/*
 * Context-menu command that deletes the selected volume after a confirmation prompt.
 * selectionChanged only decides enabling, and run reads the viewer's current selection again, so
 * no volume is kept in a field. The service call runs under a busy cursor, and failures become a
 * status that is logged and shown.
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

public class DeleteVolumeAction extends SelectionProviderAction {

	private AWSService m_AWS;
	
	protected DeleteVolumeAction( AWSService aAWS, ISelectionProvider aProvider) {
		super(aProvider, "Delete...");
		m_AWS = aAWS;
		setEnabled(false);
		setImageDescriptor(EBSPlugin.getImageDescriptor("/images/actions/delete_volume.png"));
	}
	
	public void selectionChanged(IStructuredSelection aSelection) {
		VolumeInfo volume = null;
		if (!aSelection.isEmpty()) {
			volume = (VolumeInfo) aSelection.getFirstElement();
		}
		// Only available volumes qualify; an in-use volume, an empty selection or any other status
		// disables deletion.
		setEnabled( volume != null && volume.getStatus().equals(EBSService.AVAILABLE));
	}
	
	public void run() {
		// The volume is final so the anonymous runnable below can use it. An empty selection gives
		// null and ends the call without a prompt.
		final VolumeInfo volume = (VolumeInfo)getStructuredSelection().getFirstElement();
		if (volume == null) {
			return;
		}
		
		boolean rc = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Delete Volume", "Are you sure you want to delete volume: " + volume.getVolumeId() + "?");
		if (rc) {
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
					new IRunnableWithProgress() {
						public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
							try {
								m_AWS.getEBSService().deleteVolume(volume);
								
							} catch (EC2Exception aEx) {
								// Wrapping lets the checked EC2Exception pass through
								// run(IProgressMonitor), whose signature allows only
								// InvocationTargetException and InterruptedException.
								throw new InvocationTargetException(aEx);
							}
						}
					});
			} catch (InvocationTargetException aEx) {
				// EC2 failures get an EC2Status and anything else a StudioStatus. Both are logged
				// and shown in a blocking way.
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
