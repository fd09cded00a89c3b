/*
 * Adds two left-aligned, 200-pixel columns to a table, address first and instance second, an order
 * that must match the column indexes read by AddressesLabelProvider.
 */
package com.talleno.studio.ipaddresses.view;

import com.talleno.studio.ipaddresses.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AddressesTableColumns {

	public void createColumns(Table aTable) {
        TableColumn address = new TableColumn(aTable, SWT.LEFT);
        address.setText(Messages.address_table_header_address);
        address.setWidth(200);

        TableColumn instance = new TableColumn(aTable, SWT.LEFT);
        instance.setText(Messages.address_table_header_instance);
        instance.setWidth(200);
    }
}
