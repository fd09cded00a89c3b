/*
 * Adds the three left-aligned columns of the object table: key at 400 pixels, then size and
 * modified date at 150 each.
 */
package com.talleno.studio.s3browser.view;

import com.talleno.studio.s3browser.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class S3BrowserTableColumns {

    /**
     * The order of creation fixes the column indexes 0, 1 and 2 that BucketLabelProvider switches
     * on.
     */
    public void createColumns(Table aTable) {
        TableColumn key = new TableColumn(aTable, SWT.LEFT);
        key.setText(Messages.s3object_table_key);
        key.setWidth(400);

        TableColumn size = new TableColumn(aTable, SWT.LEFT);
        size.setText(Messages.s3object_table_size);
        size.setWidth(150);

        TableColumn modified = new TableColumn(aTable, SWT.LEFT);
        modified.setText(Messages.s3object_table_date);
        modified.setWidth(150);
    }
}
