/*
 * Adds the eight columns of the instance table to the given table, each left aligned and of fixed
 * width. They come in the order whose indices InstanceLabelLabelProvider uses for its cell text
 * and images.
 */
package com.talleno.studio.instancemonitor.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class InstanceMonitorTableColumns
{
    public InstanceMonitorTableColumns()
    {
        // Do nothing
    }
    
    public void createColumns(
        Table aTable)
    {
        TableColumn column;
        
        // The first column has no title and is 25 pixels wide, and it can be neither moved nor
        // resized, because it holds only the state bullet icon.
        column = new TableColumn(aTable, SWT.LEFT);
        column.setWidth(25);
        column.setMoveable(false);
        column.setResizable(false);
        
        column = new TableColumn(aTable, SWT.LEFT);
        column.setText("Instance ID"); //$NON-NLS-1$
        column.setWidth(100);
        
        column = new TableColumn(aTable, SWT.LEFT);
        column.setText("State"); //$NON-NLS-1$
        column.setWidth(130);
        
        // The image, kernel and ramdisk ID columns share this one width of 120.
        int idWidth = 120;
        column = new TableColumn(aTable, SWT.LEFT);
        column.setText("Image"); //$NON-NLS-1$
        column.setWidth(idWidth);
        
        column = new TableColumn(aTable, SWT.LEFT);
        column.setText("Kernel"); //$NON-NLS-1$
        column.setWidth(idWidth);
        
        column = new TableColumn(aTable, SWT.LEFT);
        column.setText("Ramdisk"); //$NON-NLS-1$
        column.setWidth(idWidth);
        
        column = new TableColumn(aTable, SWT.LEFT);
        column.setText("Availability Zone"); //$NON-NLS-1$
        column.setWidth(150);
        
        column = new TableColumn(aTable, SWT.LEFT);
        column.setText("Public DNS"); //$NON-NLS-1$
        column.setWidth(200);
    }
}
