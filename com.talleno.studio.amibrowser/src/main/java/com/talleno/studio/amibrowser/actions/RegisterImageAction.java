/*
 * Registers a new EC2 image from a location the user types into an input dialog. The call runs
 * while a busy cursor is shown. An HTTP failure whose message contains 404 is reported as "not
 * found" with the typed location, other HTTP failures get the action's own error dialog, and every
 * other failure falls back to the generic register error title.
 */
package com.talleno.studio.amibrowser.actions;

import com.talleno.studio.amibrowser.ImageBrowserPlugin;
import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.httpclient.HttpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

public class RegisterImageAction extends Action {

	private AWSService m_EC2;
	private IShellProvider m_ShellProvider;

	public RegisterImageAction(IShellProvider aShellProvider, AWSService aEC2) {
		m_ShellProvider = aShellProvider;
		m_EC2 = aEC2;
		setText(Messages.action_register_image_text);
		setToolTipText(Messages.action_register_image_tooltip);
		setImageDescriptor(ImageBrowserPlugin.getImageDescriptor("/icons/actions/register_image.png")); //$NON-NLS-1$ 
	}

	public void run() {
		// The initial value is empty and there is no validator, so any text, including an empty
		// string, is passed on.
		final InputDialog dialog = new InputDialog(m_ShellProvider.getShell(),
				Messages.action_register_image_dialog_title, Messages.action_register_image_dialog_text,"", null); //$NON-NLS-1$ 
		if (dialog.open() == Window.OK) {
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
						try {
							// The dialog is already closed at this point; getValue still returns
							// the text entered before OK was pressed.
							m_EC2.getImageService().registerImage(dialog.getValue());
						} catch (EC2Exception aEx) {
							throw new InvocationTargetException(aEx);
						}
					}
				});
			} catch (InterruptedException e) {
				// CANCELED
			} catch (InvocationTargetException aEx) {
				Throwable target = aEx.getTargetException();
				boolean raise = true;
				// Only an EC2Exception caused by an HttpException is handled specially. For
				// example, a message containing "404" shows the not-found dialog with
				// dialog.getValue() bound into its text.
				if (target instanceof EC2Exception && target.getCause() instanceof HttpException) {
					HttpException http = (HttpException) target.getCause();
					if (http.getMessage().contains("404")) //$NON-NLS-1$					
						MessageDialog.openError(null, Messages.action_register_image_not_found_title, NLS.bind(Messages.action_register_image_not_found_text, dialog.getValue()));		
					else
						CloudStudioUIPlugin.showErrorDialog(getText(), (EC2Exception) target);
					// Clearing raise keeps the generic dialog below from showing a second error
					// for the same failure.
					raise = false;
				}
				// In this case the whole InvocationTargetException is shown rather than its cause.
				if( raise )	
					CloudStudioUIPlugin.showErrorDialog(Messages.action_register_image_error_title, aEx);
			}
		}
	}

}
