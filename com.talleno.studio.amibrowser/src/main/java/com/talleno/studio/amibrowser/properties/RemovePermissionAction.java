/*
 * Removes one launch-permission entry, either a user id or a group, from a machine image after the
 * user confirms. Two listener roles share the m_Item field: selectionChanged records the entry
 * chosen in a viewer and enables or disables the button, and widgetSelected reads that entry when
 * the button is pressed. The service call runs under the workbench busy cursor, and its failures
 * come back as error dialogs.
 */
package com.talleno.studio.amibrowser.properties;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;
import com.xerox.amazonws.ec2.ImageListAttribute;
import com.xerox.amazonws.ec2.ImageListAttributeItem;
import com.xerox.amazonws.ec2.LaunchPermissionAttribute;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;

/**
 * Removes the selected launch permission from the given image.
 */
public class RemovePermissionAction extends SelectionAdapter implements ISelectionChangedListener {
	
	private ImageDescription m_Image;

	private Button m_Button;
	
	/** the currently selected permission item */
	private ImageListAttributeItem m_Item;
	
	/**
	 * @param aButton the button triggering the action
	 * @param aImage the image whose permission is removed
	 */
	public RemovePermissionAction(Button aButton, ImageDescription aImage) {
		this.m_Image = aImage;
		this.m_Button = aButton;
		// Only the button is hooked here; selectionChanged is called only once this object is
		// added to a viewer as a selection-changed listener.
		this.m_Button.addSelectionListener(this);
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent aE) {
		if (MessageDialog.openQuestion(
		    null,
		    Messages.image_property_permissions_remove_dialog_title, 
		    Messages.image_property_permissions_remove_dialog_message)) {
				
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(final IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
						try {
							
							// The attribute holds just the single selected entry, so the request
							// names only that user or group.
							LaunchPermissionAttribute lpa = new LaunchPermissionAttribute();
							// Only a userId entry is sent as userId; every other type is sent as a
							// group.
							if (RemovePermissionAction.this.m_Item.getType() == ImageListAttribute.ImageListAttributeItemType.userId) {
								lpa.addImageListAttributeItem(ImageListAttribute.ImageListAttributeItemType.userId, RemovePermissionAction.this.m_Item.getValue());
							} else {
								lpa.addImageListAttributeItem(ImageListAttribute.ImageListAttributeItemType.group, RemovePermissionAction.this.m_Item.getValue());
							}

							AWSPlugin.getAWS().getImageService().removeLaunchPermission(RemovePermissionAction.this.m_Image.getImageId(), lpa);
						} catch (EC2Exception aEx) {
							// The checked service exception is wrapped to fit run's throws clause
							// and unwrapped in the catch below.
							throw new InvocationTargetException(aEx);
						}
					}
				});

			} catch (InvocationTargetException aEx) {
				Throwable target = aEx.getTargetException();
				// EC2Exception uses its own dialog overload; any other cause uses the generic one.
				if (target instanceof EC2Exception) {
					CloudStudioUIPlugin.showErrorDialog(Messages.image_property_permissions_error_remove_permission_title, (EC2Exception) target);
				} else {
					CloudStudioUIPlugin
							.showErrorDialog(Messages.image_property_permissions_error_remove_permission_title, target);
				}
			} catch (InterruptedException aEx) {
				/* ignored */
			}	
		}
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(final SelectionChangedEvent aEvent) {
		// An empty selection clears m_Item. Otherwise only the first element of a multi-selection
		// is kept, and the cast requires the viewer's elements to be ImageListAttributeItem.
		if (!aEvent.getSelection().isEmpty()) {
			this.m_Item = (ImageListAttributeItem) ((IStructuredSelection) aEvent.getSelection()).getFirstElement();
		} else {
			this.m_Item = null;
		}
		
		// After any selection event, the button is enabled exactly when an entry is held, so
		// widgetSelected then has an item to read.
		this.m_Button.setEnabled(this.m_Item != null);
	}

}
