/*
 * Collects an account number and a group name for a group permission, and enables OK only while
 * both are non-blank. The "=" button fills the account field from the plugin preference store.
 * Edits to either field rerun validateOK. createButtonsForButtonBar sets the first OK state,
 * because the buttons do not exist while the dialog area is built. okPressed stores the trimmed
 * values that the getters return.
 */
package com.talleno.studio.securitygroups.groupdialog;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSPreferenceConstants;
import com.talleno.studio.aws.ui.AccountNumberVerifyListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class GroupPermissionDialog extends Dialog {
	private GroupPermissionComposite m_Composite;
	private String m_OwnerId;
	private String m_Group;

	public GroupPermissionDialog(IShellProvider aParentShell) {
		super(aParentShell);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 200);
	}

	@Override
	protected Control createDialogArea(Composite aParent) {
		m_Composite = new GroupPermissionComposite(aParent);
		m_Composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		m_Composite.getSetUserIdButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aE) {
				// The stored account number is trimmed before normalizeAccountNumber receives it.
				// Setting the text then fires the modify listener attached below, so the OK state
				// follows.
				String accountNumber = AWSPlugin.getDefault().getPreferenceStore().getString(AWSPreferenceConstants.P_CREDENTIALS_ACCOUNT_NUMBER).trim();
				m_Composite.getAccountNumberText().setText(AWSPlugin.normalizeAccountNumber(accountNumber));
			}
		});
		m_Composite.getAccountNumberText().addVerifyListener(new AccountNumberVerifyListener());
		// Validate dialog
		ModifyListener ml = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent aEvent) {
				getButton(IDialogConstants.OK_ID).setEnabled(validateOK());
			}
		};
		m_Composite.getAccountNumberText().addModifyListener(ml);
		m_Composite.getGroupText().addModifyListener(ml);
		return m_Composite;
	}

	private boolean validateOK() {
		// Only blankness is checked: a field of spaces counts as empty, and neither value gets a
		// format check here.
		boolean hasId = m_Composite.getAccountNumberText().getText().trim().length() > 0;
		boolean hasGroup = m_Composite.getGroupText().getText().trim().length() > 0;
		if (hasId && hasGroup) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	protected void configureShell(Shell aNewShell) {
		super.configureShell(aNewShell);
		aNewShell.setText("Add Group Permission");
	}

	@Override
	protected void createButtonsForButtonBar(Composite aParent) {
		super.createButtonsForButtonBar(aParent);
		getButton(IDialogConstants.OK_ID).setEnabled(validateOK());
	}

	@Override
	protected void okPressed() {
		m_OwnerId = m_Composite.getAccountNumberText().getText().trim();
		m_Group = m_Composite.getGroupText().getText().trim();
		super.okPressed();
	}

	/**
	 * Null until OK is pressed, so a cancelled dialog yields null from both getters.
	 */
	public String getOwnerId() {
		return m_OwnerId;
	}

	public String getGroup() {
		return m_Group;
	}
}
