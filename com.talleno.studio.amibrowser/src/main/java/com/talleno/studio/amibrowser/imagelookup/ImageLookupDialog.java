/*
 * Shows a dialog that lists the EC2 image descriptions of one ImageType and lets the user pick
 * one. createDialogArea wraps the composite's table in a TableViewer with an array content
 * provider, the shared label provider and sorter, and a local search Filter. It then loads the
 * images through the AWS image service under a busy cursor and hands them to the viewer on the UI
 * thread. Selection changes record the chosen image in m_Description, which callers read through
 * getDescription once the dialog closes. A double-click records the image and confirms the dialog.
 */
package com.talleno.studio.amibrowser.imagelookup;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.amibrowser.imageviewer.ImageLabelProvider;
import com.talleno.studio.amibrowser.imageviewer.ImageSorter;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.ImageType;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ImageLookupDialog extends Dialog {

  private TableViewer m_LookupTableViewer;
  private ImageType m_ImageType;
  /**
   * Passed to describeImages; the constructor sets it to true and this class never changes it.
   */
  private boolean m_UseCache;
  /**
   * The image picked last; it stays null until a selection event arrives.
   */
  protected ImageDescription m_Description;
  private Filter m_Filter;
  
  public ImageLookupDialog(ImageType aImageType, IShellProvider aParentShell) {
    super(aParentShell);
    m_ImageType = aImageType;
    m_UseCache = true;
  } //-- ImageLookupDialog
  
  protected Control createDialogArea(Composite aParent) {
    final ImageLookupComposite composite = new ImageLookupComposite(aParent);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    // Create the table viewer
    m_LookupTableViewer = new TableViewer(composite.getLookupTable());
    m_LookupTableViewer.setContentProvider(new ArrayContentProvider());
    m_LookupTableViewer.setLabelProvider(new ImageLabelProvider(m_LookupTableViewer));
    m_LookupTableViewer.setSorter(new ImageSorter());
    // The filter is kept in m_Filter so that the search listener can update its text.
    m_LookupTableViewer.setFilters(new ViewerFilter[] { m_Filter = new Filter() });
    m_LookupTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent aEvent) {
        // getFirstElement returns null for an empty selection, so clearing the selection also
        // clears m_Description.
        m_Description = (ImageDescription) 
            ((IStructuredSelection) aEvent.getSelection()).getFirstElement();
      } //-- selectionChanged
    });
    // Add double click listener
    m_LookupTableViewer.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent aEvent) {
        m_Description = (ImageDescription)
            ((IStructuredSelection) aEvent.getSelection()).getFirstElement();
        // okPressed closes the dialog with OK status, and m_Description was set just before, so
        // the caller sees the image that was double-clicked.
        okPressed();
        return;
      }
    });
    // Search box
    composite.getSearch().addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent aEvent) {
        // The search text is trimmed, and an empty string matches every image because contains("")
        // is true. refresh re-runs the filter over the current input.
        m_Filter.setSearch(composite.getSearch().getText().trim());
        m_LookupTableViewer.refresh();
      }
    });
    
    // Show a busy cursor while the image list is loaded
    try {
      // busyCursorWhile may run this runnable off the UI thread, which is why the viewer is
      // touched only inside asyncExec.
      PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
        public void run(IProgressMonitor aMonitor) 
        throws InvocationTargetException, InterruptedException {

          try {
            final List<ImageDescription> describeImages = 
                AWSPlugin.getAWS().getImageService().describeImages(m_ImageType, m_UseCache);
            // Update the viewer on the UI thread
            Display.getDefault().asyncExec(new Runnable() {
              public void run() {
                // Because of asyncExec, the input can arrive after createDialogArea has returned,
                // so the table may show briefly empty.
                m_LookupTableViewer.setInput(describeImages);
                if (describeImages.size() > 0) {
                  // This selects the first element of the service's list, not the first sorted
                  // row. The selection listener copies it into m_Description, so OK without a
                  // click still returns an image.
                  m_LookupTableViewer.setSelection(new StructuredSelection(describeImages.get(0)));
                }
              } //-- run
            });
          }
          // Any AWS error
          catch (EC2Exception aEx) {
            // The runnable may only throw InvocationTargetException, so the EC2 error is wrapped
            // here and reported by the catch below.
            throw new InvocationTargetException(aEx);
          } //-- catch
        } //-- run
      });
    } 
    // AWS error
    catch (InvocationTargetException aEx) {
      // The error is shown, and the dialog still opens with an empty table.
      CloudStudioUIPlugin.showErrorDialog(Messages.image_lookup_error_title, aEx);
    } 
    catch (InterruptedException aEx) {}
    
    return composite;
  } //-- createDialogArea
  
  /**
   * A fixed initial size of 600 by 600 pixels.
   */
  protected Point getInitialSize() { return new Point(600, 600); }
  
  protected void configureShell(Shell aNewShell) {
    super.configureShell(aNewShell);
    // Only AKI and ARI get a title here; any other ImageType keeps the shell text the superclass
    // set.
    switch (m_ImageType) {
    case AKI:
      aNewShell.setText(Messages.image_lookup_title_aki);
      break;
    case ARI:
      aNewShell.setText(Messages.image_lookup_title_ari);
      break;
    } // switch
  } //-- configureShell

  /**
   * Returns null if no image was ever selected or the selection was cleared.
   */
  public ImageDescription getDescription() { return m_Description; }
  
  /** Filter handling search string */
  class Filter extends ViewerFilter {
    private String m_Search;
    /**
     * Keeps an image when no search is set, or when the search text is a case-sensitive substring
     * of its image id or its location. For example, "abc" keeps an image whose location contains
     * "xabcx" and drops one whose id and location both lack it.
     */
    public boolean select(Viewer aViewer, Object aParentElement, Object aElement) {

      ImageDescription id = (ImageDescription) aElement;
      if (m_Search != null) {
        if (!id.getImageId().contains(m_Search) && 
            !id.getImageLocation().contains(m_Search)) 
        {
          return false;
        } //-- if
      } //-- if
      return true;
    } //-- select
    public void setSearch(String aSearch) { m_Search = aSearch; }
  } //-- Filter
} //-- ImageLookupDialog
