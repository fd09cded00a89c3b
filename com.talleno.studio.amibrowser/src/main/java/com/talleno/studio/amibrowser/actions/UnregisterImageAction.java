/*
 * After the user confirms, deregisters every selected image through the image service while a busy
 * cursor is shown. An EC2 failure, or any other cause, is shown under the unregister error title,
 * and a cancellation is ignored.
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

public class UnregisterImageAction extends AbstractImageAction {

	public UnregisterImageAction(ISelectionProvider aProvider, AWSService aEC2) {
		super(aProvider, aEC2);
		setText(Messages.action_unregister_text);
	}

	/**
	 * @see com.talleno.studio.amibrowser.actions.AbstractImageAction#acceptImage(com.xerox.amazonws.ec2.ImageDescription)
	 */
	protected boolean acceptImage(ImageDescription aImage) {
		// Every image is admitted, so the action is enabled whenever anything is selected.
		return true;
	}

	public void run() {
		boolean ok = MessageDialog.openConfirm(null, Messages.action_unregister_dialog_title, Messages.action_unregister_dialog_text);
		if(ok) {
			try {
				// The list is taken on the UI thread before the runnable starts, because the
				// runnable runs off that thread.
				final List<ImageDescription> images = getStructuredSelection().toList();
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
						try {
							// Images are handled in selection order. The first EC2Exception stops
							// the loop, and images deregistered before it stay deregistered.
							for( ImageDescription id : images)
								m_EC2.getImageService().deregisterImage(id);
						} catch (EC2Exception aEx) {
							throw new InvocationTargetException(aEx);
						}
					}
				});
			} catch (InterruptedException e) {
				// CANCELED
			} catch (InvocationTargetException aEx) {
				Throwable target = aEx.getTargetException();
				if(target instanceof EC2Exception)
					CloudStudioUIPlugin.showErrorDialog(Messages.action_unregister_image_error_title, (EC2Exception) target);
				else
					CloudStudioUIPlugin.showErrorDialog(Messages.action_unregister_image_error_title, target);
			}
		}
	}

}
