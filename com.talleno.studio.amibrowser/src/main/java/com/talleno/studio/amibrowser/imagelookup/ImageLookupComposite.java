/*
 * Builds the lookup panel: a bordered search field across the top and a bordered,
 * full-row-selection table below it, with its header shown and its columns added by
 * ImageTableColumns. Both widgets are placed with FormData attachments that use the margins and
 * the fd field inherited from AbstractComposite.
 */
package com.talleno.studio.amibrowser.imagelookup;

import com.talleno.studio.amibrowser.imageviewer.ImageTableColumns;
import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class ImageLookupComposite extends AbstractComposite {

  private Text m_Search;
  private Table m_LookupTable;
  
  public Text getSearch() { return m_Search; }
  
  /**
   * Protected, so only ImageLookupDialog and other code in this package or in subclasses can
   * create the panel.
   */
  protected ImageLookupComposite(Composite aParent) {
    super(aParent, SWT.NONE);
    
    // Search field
    m_Search = new Text(this, SWT.BORDER);
    // Only left, right and top are attached, so the field spans the width inside the margins and
    // keeps its preferred height.
    fd = new FormData();
    fd.left = new FormAttachment(0, horizontalMargin);
    fd.right = new FormAttachment(100, -horizontalMargin);
    fd.top = new FormAttachment(0, verticalMargin);
    m_Search.setLayoutData(fd);
    // Create the table
    m_LookupTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
    // The FormData is attached before its fields are set below. FormLayout reads the
    // object only at layout time, so this order works.
    m_LookupTable.setLayoutData(fd = new FormData());
    m_LookupTable.setHeaderVisible(true);

    ImageTableColumns columns = new ImageTableColumns();
    columns.createColumns(m_LookupTable);

    // The table's top follows the search field's bottom edge plus a margin, and its bottom is
    // pinned to the composite's bottom, so the table takes all remaining height when the dialog is
    // resized.
    fd.top = new FormAttachment(m_Search, verticalMargin, SWT.BOTTOM);
    fd.left = new FormAttachment(0, horizontalMargin);
    fd.right = new FormAttachment(100, -horizontalMargin);
    fd.bottom = new FormAttachment(100, -verticalMargin);
  } //-- ImageLookupComposite

  public Table getLookupTable() { return m_LookupTable; }
}
