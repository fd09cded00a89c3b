/*
 * Adds three left-aligned columns in a fixed order: a 25-pixel unlabeled column that cannot be
 * moved or resized, an id column of 120 pixels and a manifest column of 240 pixels. Their
 * positions 0, 1 and 2 match the indexes that ImageLabelProvider.getColumnText handles.
 */
package com.talleno.studio.amibrowser.imageviewer;

import com.talleno.studio.amibrowser.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ImageTableColumns {

  public void createColumns(Table aTable) {
    
    TableColumn col = new TableColumn(aTable, SWT.LEFT);
    col.setMoveable(false);
    col.setResizable(false);
    col.setWidth(25);
    
    col = new TableColumn(aTable, SWT.LEFT);
    col.setText(Messages.image_table_column_id);
    col.setWidth(120);

    col = new TableColumn(aTable, SWT.LEFT);
    col.setText(Messages.image_table_column_manifest);
    col.setWidth(240);
  } //-- createColumns
} //-- ImageTableColumns
