/*
 * Makes an image private after the user confirms, by resetting its launch permissions through the
 * image service off the UI thread. The action listens to its button for clicks and to a viewer's
 * selection, and enables the button only while something is selected. Errors are shown in a
 * dialog, and cancellation is ignored.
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
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * An action that runs an EC2 operation to make an image private.
 * 
 */
public class MakePrivateAction extends SelectionAdapter implements
		ISelectionChangedListener {

	private ImageDescription m_Image;
	private Button m_Button;

	/**
	 * Creates the action and registers it with the <code>Button</code>.
	 * 
	 * @param aButton
	 *            the button
	 * @param aImage
	 *            the image to be made private
	 */
	public MakePrivateAction(final Button aButton,
			final ImageDescription aImage) {
		m_Image = aImage;
		m_Button = aButton;

		// Registering here ties the action's lifetime to the button, so callers need not keep a
		// reference to it.
		m_Button.addSelectionListener(this);

	}

	@Override
	public void widgetSelected(final SelectionEvent aE) {
		// openQuestion returns true only for Yes; closing the dialog or choosing No does nothing.
		if (MessageDialog
				.openQuestion(
						null,
						Messages.image_property_permissions_set_private_dialog_title,
						Messages.image_property_permissions_set_private_dialog_message)) {
			try {
				PlatformUI.getWorkbench().getProgressService()
						.busyCursorWhile(new IRunnableWithProgress() {

							@Override
							@SuppressWarnings("synthetic-access")
							public void run(final IProgressMonitor aMonitor)
									throws InvocationTargetException,
									InterruptedException {
								// The EC2Exception is wrapped because run may only throw
								// InvocationTargetException or InterruptedException.
								try {
									AWSPlugin.getAWS().getImageService()
											.resetLaunchPermissions(
													m_Image.getImageId());
								} catch (final EC2Exception aEx) {
									throw new InvocationTargetException(aEx);
								}
							}
						});
			} catch (final InvocationTargetException aEx) {
				final Throwable target = aEx.getTargetException();
				if (target instanceof EC2Exception) {
					CloudStudioUIPlugin
							.showErrorDialog(
									Messages.image_property_permissions_error_set_private_title,
									(EC2Exception) target);
				} else {
					CloudStudioUIPlugin
							.showErrorDialog(
									Messages.image_property_permissions_error_set_private_title,
									target);
				}
			} catch (final InterruptedException aEx) {
				// Ignore
			}
		}
	}

	@Override
	public void selectionChanged(final SelectionChangedEvent aEvent) {
		// An empty selection, such as after loading an image with no permissions, disables the
		// button; any selected item enables it, whichever item it is.
		m_Button.setEnabled(!aEvent.getSelection().isEmpty());

	}

}
