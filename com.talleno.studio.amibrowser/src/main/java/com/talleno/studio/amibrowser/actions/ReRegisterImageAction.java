/*
 * After the user confirms, deregisters each selected image and registers it again from the
 * location recorded in its description. The work runs while a busy cursor is shown, and an EC2
 * failure is reported under the re-register error title.
 */
package com.talleno.studio.amibrowser.actions;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.PlatformUI;

public class ReRegisterImageAction extends AbstractImageAction {

	public ReRegisterImageAction(ISelectionProvider aProvider, AWSService aEC2) {
		super(aProvider, aEC2);
		setText(Messages.action_reregister_image_text);
	}

	/**
	 * @see com.talleno.studio.amibrowser.actions.AbstractImageAction#acceptImage(com.xerox.amazonws.ec2.ImageDescription)
	 */
	protected boolean acceptImage(ImageDescription aImage) {
		// Every image is admitted, so the action is enabled for any non-empty selection.
		return true;
	}

	public void run() {
		boolean ok = MessageDialog.openConfirm(null, Messages.action_reregister_image_dialog_title,
				Messages.action_reregister_image_dialog_text);
		if (ok) {
			try {
				// The selection is read here, on the UI thread, because busyCursorWhile runs the
				// runnable off it.
				final List<ImageDescription> images = getStructuredSelection().toList();
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
						try {
							// Each image is deregistered before it is registered again. The first
							// EC2Exception ends the loop, so images already handled stay
							// re-registered, and an image whose registration failed is left
							// deregistered.
							for (ImageDescription id : images) {
								m_EC2.getImageService().deregisterImage(id);
								m_EC2.getImageService().registerImage(id.getImageLocation());
							}
						} catch (EC2Exception aEx) {
							throw new InvocationTargetException(aEx);
						}
					}
				});
			} catch (InterruptedException e) {
				// CANCELED
			} catch (InvocationTargetException aEx) {
				Throwable target = aEx.getTargetException();
				if (target instanceof EC2Exception)
					CloudStudioUIPlugin.showErrorDialog(Messages.action_reregister_image_error_title,
							(EC2Exception) target);
				else
					CloudStudioUIPlugin.showErrorDialog(Messages.action_reregister_image_error_title, target);
			}
		}
	}

}
