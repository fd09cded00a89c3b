/*
 * Asks the user to confirm, then grants public launch permission on one machine image through the
 * shared AWS image service, running the request under the workbench busy cursor. The constructor
 * registers the action on its button, so each press of the button starts the confirm-then-call
 * sequence in widgetSelected. Failures of the call are shown as error dialogs instead of being
 * thrown out of the handler.
 */
package com.talleno.studio.amibrowser.properties;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;

/**
 * Makes the given image public when the button is selected.
 */
public class MakePublicAction extends SelectionAdapter {
	
	private ImageDescription m_Image;

	private Button m_Button;
	
	/**
	 * @param aButton the button triggering the action
	 * @param aImage the image to make public
	 */
	public MakePublicAction(Button aButton, ImageDescription aImage) {
		this.m_Image = aImage;
		this.m_Button = aButton;
		// Registering here is the only setup the action needs before it reacts to the button.
		this.m_Button.addSelectionListener(this);
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent aE) {
		// Declining the question returns without any service call.
		if (MessageDialog.openQuestion(
		    null,
		    Messages.image_property_permissions_set_public_dialog_title,
		    Messages.image_property_permissions_set_public_dialog_message)) {
			
			try {
				// busyCursorWhile runs the runnable off the UI thread and returns only when it
				// ends, so the catch blocks below run on the UI thread and can open dialogs.
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(final IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
						try {
							AWSPlugin.getAWS().getImageService().setPublicLaunchPermission(MakePublicAction.this.m_Image.getImageId());
						} catch (EC2Exception aEx) {
							// run may only throw InvocationTargetException or
							// InterruptedException, so the service's checked exception is wrapped
							// here and unwrapped below.
							throw new InvocationTargetException(aEx);
						}
					}
				});

			} catch (InvocationTargetException aEx) {
				Throwable target = aEx.getTargetException();
				// EC2Exception uses its own showErrorDialog overload; any other wrapped cause goes
				// to the generic Throwable overload.
				if (target instanceof EC2Exception) {
					CloudStudioUIPlugin.showErrorDialog(Messages.image_property_permissions_error_set_public_title, (EC2Exception) target);
				} else {
					CloudStudioUIPlugin.showErrorDialog(Messages.image_property_permissions_error_set_public_title, target);
				}
			} catch (InterruptedException aEx) {
				/* ignored */
			}	
		}
	}
	
}
