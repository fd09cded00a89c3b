/*
 * Adds two left-aligned columns in order, Name at 140 pixels and Fingerprint at 300, matching the
 * label provider's column indexes 0 and 1.
 */
package com.talleno.studio.keypairs.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class KeyPairsTableColumns {
  
  public void createColumns(Table aTable) {
    TableColumn name = new TableColumn(aTable, SWT.LEFT);
    name.setText("Name");
    name.setWidth(140);

    TableColumn fingerprint = new TableColumn(aTable, SWT.LEFT);
    fingerprint.setText("Fingerprint");
    fingerprint.setWidth(300);
  }

}
