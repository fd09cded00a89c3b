/*
 * Lists an image's launch permissions and offers add, remove, make-public and make-private
 * buttons. createContents builds the composite and a sorted ListViewer, compares the image owner
 * with the configured account number, wires each action to its button, enables the controls only
 * for the owner, and then loads the list. The page registers itself as a permission listener on
 * the image service and unregisters in dispose. Each notification for this image reloads the list
 * through setInput, which fetches the data in the background and fills the viewer on the UI
 * thread.
 */
package com.talleno.studio.amibrowser.properties;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSPreferenceConstants;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.ImagePermissionListener;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;
import com.xerox.amazonws.ec2.ImageListAttribute;
import com.xerox.amazonws.ec2.ImageListAttributeItem;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * 
 * Property page to configure launch permissions.
 * 
 */
public class LaunchPermissionPropertyPage extends PropertyPage implements
		ImagePermissionListener {
	private LaunchPermissionComposite m_Composite;
	private ListViewer m_ListViewer;
	private AWSService m_EC2;

	/**
	 * Creates the page.
	 */
	public LaunchPermissionPropertyPage() {
		super();
		noDefaultAndApplyButton();

		// Kept in a field so that dispose removes the listener from the same service instance it
		// was added to.
		m_EC2 = AWSPlugin.getAWS();
	}

	@Override
	protected Control createContents(final Composite aParent) {
		m_Composite = new LaunchPermissionComposite(aParent, SWT.NONE);

		m_ListViewer = new ListViewer(m_Composite.getPermissionsList());
		m_ListViewer.setContentProvider(new ArrayContentProvider());
		m_ListViewer.setLabelProvider(new LaunchPermissionLabelProvider());
		// Groups sort before user ids, and items of the same type sort by case-sensitive string
		// order; a group named all and user ids 222 and 111 appear as all, 111, 222.
		m_ListViewer.setSorter(new ViewerSorter() {

			@Override
			@SuppressWarnings("synthetic-access")
			public int compare(final Viewer aViewer, final Object aE1,
					final Object aE2) {
				final ImageListAttributeItem i1 = (ImageListAttributeItem) aE1;
				final ImageListAttributeItem i2 = (ImageListAttributeItem) aE2;
				if (i1.getType() == i2.getType()) {
					return i1.getValue().compareTo(i2.getValue());
				} else
					return (i1.getType() == ImageListAttribute.ImageListAttributeItemType.group ? -1
							: 1);
			}

		});

		final ImageDescription image = (ImageDescription) getElement()
				.getAdapter(ImageDescription.class);

		final String account = AWSPlugin.normalizeAccountNumber(AWSPlugin
				.getDefault().getPreferenceStore().getString(
						AWSPreferenceConstants.P_CREDENTIALS_ACCOUNT_NUMBER));

		// True only when the owner id equals the normalized account number; it sets every enabled
		// state below and decides whether the list is loaded.
		final boolean haveRights = image.getImageOwnerId().equals(account);

		new AddAccountPermissionAction(m_Composite.getAdd(), image);
		m_Composite.getAdd().setEnabled(haveRights);

		final RemovePermissionAction rpa = new RemovePermissionAction(m_Composite
				.getRemove(), image);
		// The remove and make-private actions also follow the viewer's selection. They are
		// registered before setInput, so the selection that setInput sets reaches them, and
		// MakePrivateAction then enables its button only when the loaded list is not empty.
		m_ListViewer.addSelectionChangedListener(rpa);
		m_Composite.getRemove().setEnabled(haveRights);

		final MakePrivateAction mpa = new MakePrivateAction(m_Composite
				.getMakePrivate(), image);
		m_ListViewer.addSelectionChangedListener(mpa);
		m_Composite.getMakePrivate().setEnabled(haveRights);

		new MakePublicAction(m_Composite.getMakePublic(), image);
		m_Composite.getMakePublic().setEnabled(haveRights);

		// Registered for every image, owned or not; permissionChanged filters the notifications.
		m_EC2.getImageService().addImagePermissionListener(this);

		m_Composite.getAccountsLabel().setEnabled(haveRights);
		m_Composite.getPermissionsList().setEnabled(haveRights);
		if (haveRights) {
			setInput();
		}

		return m_Composite;
	}

	@Override
	public void dispose() {
		m_EC2.getImageService().removeImagePermissionListener(this);

		super.dispose();
	}

	/**
	 * Sets the page's input.
	 */
	private void setInput() {
		try {
			PlatformUI.getWorkbench().getProgressService()
					.busyCursorWhile(new IRunnableWithProgress() {

						@Override
						@SuppressWarnings("synthetic-access")
						public void run(final IProgressMonitor aMonitor)
								throws InvocationTargetException,
								InterruptedException {
							try {
								final ImageDescription id = (ImageDescription) getElement()
										.getAdapter(ImageDescription.class);
								
								final List<ImageListAttributeItem> permissions = m_EC2
										.getImageService()
										.describeLaunchPermissions(
												id.getImageId());
								// The viewer must only be touched on the UI thread, so the result
								// is handed over with asyncExec, and the worker returns without
								// waiting.
								Display.getDefault().asyncExec(new Runnable() {

									@Override
									public void run() {
										m_ListViewer.setInput(permissions);
										// An explicit selection, either empty or the first item in
										// service order (not necessarily the first row shown),
										// notifies the selection listeners so the buttons match
										// the new list.
										if (permissions.isEmpty()) {
											m_ListViewer.setSelection(new StructuredSelection());
										} else {
											m_ListViewer.setSelection(new StructuredSelection(permissions.get(0)));
										}
									}
								});
							} catch (final EC2Exception aEx) {
								throw new InvocationTargetException(aEx);
							}
						}
					});
		} catch (final InvocationTargetException aEx) {
			// EC2 failures go through their own showErrorDialog overload and other causes are
			// shown as plain throwables; cancelling is ignored.
			final Throwable target = aEx.getTargetException();
			if (target instanceof EC2Exception) {
				CloudStudioUIPlugin
						.showErrorDialog(
								Messages.image_property_permissions_error_set_input_title,
								(EC2Exception) target);
			} else {
				CloudStudioUIPlugin
						.showErrorDialog(
								Messages.image_property_permissions_error_set_input_title,
								target);
			}
		} catch (final InterruptedException e) {
			// Ignore
		}
	}

	@Override
	public void permissionChanged(final String aImageId) {
		// Reloads the list only for this page's image, and only for its owner, as createContents.
		final ImageDescription image = (ImageDescription) getElement().getAdapter(ImageDescription.class);
		if (image.getImageId().equals(aImageId) && m_ListViewer.getControl().getEnabled()) {
			setInput();
		}
	}

}
