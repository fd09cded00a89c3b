/*
 * Context-menu command that detaches an in-use volume from each instance listed in its
 * attachments, in a normal or forced form chosen at construction. selectionChanged only decides
 * enabling. run reads the current selection, asks for confirmation, then issues one detach call
 * per attachment under a busy cursor. It reports the first failure as a logged, blocking status.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.ui.StudioStatus;
import com.xerox.amazonws.ec2.AttachmentInfo;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.VolumeInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.statushandlers.StatusManager;

public class DetachVolumeAction extends SelectionProviderAction {

	/**
	 * Fixed per instance; it picks the menu label and is passed as the force argument of every
	 * detach call.
	 */
	private boolean m_Force;
	private AWSService m_AWS;
	
	protected DetachVolumeAction( AWSService aAWS, boolean aForce, ISelectionProvider aProvider) {
		super(aProvider, aForce?"Forced detach from instance":"Detach from instance");
		setEnabled(false);
		m_Force = aForce;
		m_AWS = aAWS;
	}
	public void selectionChanged(IStructuredSelection aSelection) {
		VolumeInfo volume = null;
		if (!aSelection.isEmpty()) {
			volume = (VolumeInfo) aSelection.getFirstElement();
		}
		// Enabled only when the first selected volume is in use; available volumes, other states
		// and an empty selection disable it.
		setEnabled( volume != null && volume.getStatus().equals(EBSService.IN_USE));
	}
	
	public void run() {
		final VolumeInfo volume = (VolumeInfo)getStructuredSelection().getFirstElement();
		if (volume == null) {
			return;
		}
		boolean rc = MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Detach Volume", "Are you sure you want to detach volume: " + volume.getVolumeId() + "?");
		if (rc) {
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
					new IRunnableWithProgress() {
						public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
							// Attachments are detached in turn, and an EC2Exception stops the
							// loop. Attachments already processed stay detached and later ones are
							// not tried.
							Iterator i = volume.getAttachmentInfo().iterator();
							while (i.hasNext()) {
								AttachmentInfo ai = (AttachmentInfo)i.next();
								try {
									m_AWS.getEBSService().detachVolume( ai.getVolumeId(), ai.getInstanceId(), ai.getDevice(), m_Force);
								} catch (EC2Exception aEx) {
									throw new InvocationTargetException(aEx);
								}
							}
						}
					});
			} catch (InvocationTargetException aEx) {
				// EC2 failures become an EC2Status and anything else a StudioStatus before being
				// logged and shown.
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
