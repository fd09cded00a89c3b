/*
 * Adds a launch permission for one account to an image when its button is pressed. The constructor
 * subscribes the action to the button, so it stays reachable through the button's listener list.
 * On selection it asks for an account id, calls the image service off the UI thread under a busy
 * cursor, and reports any failure in an error dialog.
 */
package com.talleno.studio.amibrowser.properties;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;
import com.xerox.amazonws.ec2.ImageListAttribute;
import com.xerox.amazonws.ec2.LaunchPermissionAttribute;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Runs an EC2 operation to add a launch permission for an account.
 * 
 */
public class AddAccountPermissionAction extends SelectionAdapter {

	private ImageDescription m_Image;
	private Button m_Button;

	/**
	 * Creates the action and registers it with the <code>Button</code>.
	 * 
	 * @param aButton
	 * 			the button
	 * @param aImage
	 * 			the image
	 */
	public AddAccountPermissionAction(final Button aButton,
			final ImageDescription aImage) {
		m_Image = aImage;
		m_Button = aButton;

		m_Button.addSelectionListener(this);
	}

	@Override
	public void widgetSelected(final SelectionEvent aE) {
		// The initial text is empty and there is no validator, so OK accepts whatever text was
		// typed, and that text is sent unchanged as the account id.
		final InputDialog dialog = new InputDialog(null,
				Messages.image_property_permissions_add_dialog_title,
				Messages.image_property_permissions_add_dialog_message, "", //$NON-NLS-1$
				null);
		if (dialog.open() == Window.OK) {
			try {
				PlatformUI.getWorkbench().getProgressService()
						.busyCursorWhile(new IRunnableWithProgress() {

							@Override
							@SuppressWarnings("synthetic-access")
							public void run(final IProgressMonitor aMonitor)
									throws InvocationTargetException,
									InterruptedException {
								try {
									// The attribute carries a single userId entry holding the
									// typed value.
									final LaunchPermissionAttribute lpa = new LaunchPermissionAttribute();
									lpa.addImageListAttributeItem(
											ImageListAttribute.ImageListAttributeItemType.userId,
											dialog.getValue());
									AWSPlugin.getAWS().getImageService()
											.addLaunchPermission(
													m_Image.getImageId(), lpa);
								} catch (final EC2Exception aEx) {
									// run may only throw InvocationTargetException or
									// InterruptedException, so the EC2 failure is wrapped here and
									// unwrapped in the catch below.
									throw new InvocationTargetException(aEx);
								}
							}
						});
			} catch (final InvocationTargetException aEx) {
				final Throwable target = aEx.getTargetException();
				// The cast selects the EC2Exception overload of showErrorDialog; any other cause
				// goes to the Throwable overload. Cancelling through InterruptedException shows
				// nothing.
				if (target instanceof EC2Exception) {
					CloudStudioUIPlugin
							.showErrorDialog(
									Messages.image_property_permissions_error_add_permission_title,
									(EC2Exception) target);
				} else {
					CloudStudioUIPlugin
							.showErrorDialog(
									Messages.image_property_permissions_error_add_permission_title,
									target);
				}
			} catch (final InterruptedException aEx) {
				// Ignore
			}
		}
	}

}
