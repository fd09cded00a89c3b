/*
 * Lays out the body of the security groups view: a read-only drop-down of groups across the top
 * and a full-row-select table with headers filling the rest. The two getters hand these widgets to
 * the view, which attaches a ComboViewer and a TableViewer to them.
 */
package com.talleno.studio.securitygroups.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class SecurityGroupsComposite extends Composite
{
	private Table m_PermissionsTable;
	private Combo m_GroupsCombo;

	SecurityGroupsComposite(Composite aParent)
	{
		super(aParent, SWT.NONE);
		setLayout(new FormLayout());

		Combo cb_Groups = m_GroupsCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		FormData fd;
		cb_Groups.setLayoutData(fd = new FormData());
		// Left and top share one attachment at offset 0, and right at 100 percent stretches the
		// combo across the full width.
		fd.left = fd.top = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		
		Table tbl_Permissions = m_PermissionsTable = new Table(this, SWT.FULL_SELECTION | SWT.NONE);
		tbl_Permissions.setLayoutData(fd = new FormData());
		tbl_Permissions.setHeaderVisible(true);
		fd.left = new FormAttachment(0);
		// The table's top is pinned 5 pixels below the combo's bottom edge, so it follows the
		// combo's height rather than a fixed position.
		fd.top = new FormAttachment(cb_Groups, 5, SWT.BOTTOM);
		// Right and bottom at 100 percent make the table take all the remaining space as the view
		// is resized.
		fd.right = fd.bottom = new FormAttachment(100);

	}

	/**
	 * @return the permissionsTable
	 */
	public Table getPermissionsTable()
	{
		return m_PermissionsTable;
	}

	/**
	 * @return the groups combo
	 */
	public Combo getGroupsCombo()
	{
		return m_GroupsCombo;
	}
}
