package com.talleno.studio.securitygroups.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 *	Creates the columns for the permissions table
 */
public class PermissionsTableColumns
{
	/**
	 *	Create the columns for the permission table.
	 *
	 * @param aTable 	the table to add the table columns to.
	 */
	public void createColumns(Table aTable)
	{
		// Column order must match the indices in PermissionsTableLabelProvider: 0 protocol, 1
		// from, 2 to, 3 source.
		TableColumn protocol = new TableColumn(aTable, SWT.LEFT);
		protocol.setText("Protocol");
		protocol.setWidth(80);

		TableColumn from = new TableColumn(aTable, SWT.LEFT);
		from.setText("From");
		// For ICMP rules the From and To columns hold type and code instead of ports.
		from.setToolTipText("From port/ICMP Type");
		from.setWidth(100);

		TableColumn to = new TableColumn(aTable, SWT.LEFT);
		to.setText("To");
		to.setToolTipText("To port/ICMP Code");
		to.setWidth(100);

		TableColumn source = new TableColumn(aTable, SWT.LEFT);
		source.setText("Source");
		source.setWidth(200);
	}

}
