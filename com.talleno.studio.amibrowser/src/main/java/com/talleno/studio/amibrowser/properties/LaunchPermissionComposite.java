package com.talleno.studio.amibrowser.properties;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * 
 * The editor used in the launch permission page.
 * 
 */
public class LaunchPermissionComposite extends AbstractComposite {
	/**
	 * Kept so the property page can fetch these controls through the getters and attach actions.
	 */
	private List m_PermissionsList;
	private Button m_Add;
	private Button m_Remove;
	private Button m_MakePublic;
	private Button m_MakePrivate;
	private Label m_AccountsLabel;

	/**
	 * Creates the composite.
	 * 
	 * @param aParent
	 *            the parent composite
	 * @param aStyle
	 *            the SWT style bits
	 */
	protected LaunchPermissionComposite(final Composite aParent,
			final int aStyle) {
		super(aParent, aStyle);

		// 60 dialog units are converted to pixels so the width follows the font; all four buttons
		// share it.
		final int buttonWidth = horizontalDLUsToPixels(60);

		final Label lbl_AccountIds = m_AccountsLabel = new Label(this, SWT.NONE);
		lbl_AccountIds.setText(Messages.image_property_permissions_toplabel);
		// No top attachment is set, so the label sits at the top edge.
		lbl_AccountIds.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.right = new FormAttachment(100, -horizontalMargin);

		final Button btn_Add = m_Add = new Button(this, SWT.PUSH);
		btn_Add.setText(Messages.image_property_permissions_button_add);
		btn_Add.setLayoutData(fd = new FormData());
		// Top-aligned with the list, since both hang directly below the label.
		fd.top = new FormAttachment(lbl_AccountIds, 0, SWT.BOTTOM);
		fd.right = new FormAttachment(100, -horizontalMargin);
		fd.width = buttonWidth;

		// Created after the add button because the list's right edge attaches to it.
		final List lst_Permissions = m_PermissionsList = new List(this,
				SWT.BORDER);
		lst_Permissions.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(lbl_AccountIds, 0, SWT.BOTTOM);
		// The list fills the width left of the button column, separated by horizontalSpacing.
		fd.right = new FormAttachment(btn_Add, -horizontalSpacing, SWT.LEFT);
		fd.bottom = new FormAttachment(100, -verticalMargin);

		final Button btn_Remove = m_Remove = new Button(this, SWT.PUSH);
		btn_Remove.setText(Messages.image_property_permissions_button_remove);
		btn_Remove.setLayoutData(fd = new FormData());
		fd.top = new FormAttachment(btn_Add, verticalSpacing, SWT.BOTTOM);
		fd.right = new FormAttachment(100, -horizontalMargin);
		fd.width = buttonWidth;

		final Button btn_MakePublic = m_MakePublic = new Button(this, SWT.PUSH);
		btn_MakePublic
				.setText(Messages.image_property_permissions_button_make_public);
		btn_MakePublic.setLayoutData(fd = new FormData());
		// Double spacing visually separates the public and private pair from add and remove.
		fd.top = new FormAttachment(btn_Remove, verticalSpacing * 2, SWT.BOTTOM);
		fd.right = new FormAttachment(100, -horizontalMargin);
		fd.width = buttonWidth;

		final Button btn_MakePrivate = m_MakePrivate = new Button(this, SWT.PUSH);
		btn_MakePrivate
				.setText(Messages.image_property_permissions_button_make_private);
		btn_MakePrivate.setLayoutData(fd = new FormData());
		fd.top = new FormAttachment(btn_MakePublic, verticalSpacing, SWT.BOTTOM);
		fd.right = new FormAttachment(100, -horizontalMargin);
		fd.width = buttonWidth;

	}

	/**
	 * Gets the permission list.
	 * 
	 * @return the permission list.
	 */
	public List getPermissionsList() {
		return m_PermissionsList;
	}

	/**
	 * Gets the add button.
	 * 
	 * @return the add button.
	 */
	public Button getAdd() {
		return m_Add;
	}

	/**
	 * Gets the remove button.
	 * 
	 * @return the remove button.
	 */
	public Button getRemove() {
		return m_Remove;
	}

	/**
	 * Gets the make public button.
	 * 
	 * @return the make public button.
	 */
	public Button getMakePublic() {
		return m_MakePublic;
	}

	/**
	 * Gets the make private button.
	 * 
	 * @return the make private button.
	 */
	public Button getMakePrivate() {
		return m_MakePrivate;
	}

	/**
	 * Gets the account IDs label.
	 * 
	 * @return the account IDs label
	 */
	public Label getAccountsLabel() {
		return m_AccountsLabel;
	}

}
