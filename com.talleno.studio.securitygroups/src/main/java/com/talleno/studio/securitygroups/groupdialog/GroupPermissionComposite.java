/*
 * Builds the group permission form. An account number row has a "=" push button at its right end,
 * and a group row sits below it; each row has a fixed-width label. The dialog in the same package
 * wires the button and the text fields through the getters.
 */
package com.talleno.studio.securitygroups.groupdialog;

import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GroupPermissionComposite extends AbstractComposite {
	private Button m_SetUserIdButton;
	private Text m_AccountNumberText;
	private Text m_GroupText;

	GroupPermissionComposite(Composite aParent) {
		super(aParent, SWT.NONE);
		labelWidth = horizontalDLUsToPixels(80);

		/* Owner ID Label. */
		Label lbl_UserId = new Label(this, SWT.NONE);
		lbl_UserId.setText("Account Number:");
		lbl_UserId.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(0, verticalMargin);
		fd.width = labelWidth;

		/* Set User ID Button. */
		Button btn_setUserId = m_SetUserIdButton = new Button(this, SWT.PUSH);
		btn_setUserId.setText("=");
		btn_setUserId.setToolTipText("Set own account number");
		btn_setUserId.setLayoutData(fd = new FormData());
		fd.top = new FormAttachment(lbl_UserId, 0, SWT.CENTER);
		fd.right = new FormAttachment(100, -horizontalMargin);

		/* Account Number. */
		Text txt_OwnerId = m_AccountNumberText = new Text(this, SWT.BORDER);
		txt_OwnerId.setLayoutData(fd = new FormData());
		fd.top = new FormAttachment(lbl_UserId, 0, SWT.CENTER);
		fd.left = new FormAttachment(lbl_UserId, 0, SWT.RIGHT);
		// Stops 5 pixels left of the button, so the field fills the space between the label and
		// the button.
		fd.right = new FormAttachment(btn_setUserId, -5, SWT.LEFT);

		/* Group Label. */
		Label lbl_Group = new Label(this, SWT.NONE);
		lbl_Group.setText("Group:");
		lbl_Group.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(lbl_UserId, verticalSpacing, SWT.BOTTOM);
		fd.width = labelWidth;

		/* Group. */
		Text txt_Group = m_GroupText = new Text(this, SWT.BORDER);
		txt_Group.setLayoutData(fd = new FormData());
		fd.top = new FormAttachment(lbl_Group, 0, SWT.CENTER);
		fd.left = new FormAttachment(lbl_Group, 0, SWT.RIGHT);
		// Reaches the right margin, so the group field is wider than the account field by the
		// button's width plus the gap.
		fd.right = new FormAttachment(100, -horizontalMargin);
	}

	public Button getSetUserIdButton() {
		return m_SetUserIdButton;
	}

	public Text getAccountNumberText() {
		return m_AccountNumberText;
	}

	public Text getGroupText() {
		return m_GroupText;
	}
}
