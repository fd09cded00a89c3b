/*
 * Filters image rows by a mode (ALL, MY or FAVORITES) stored in the image browser plugin's
 * preferences. The MY mode compares each owner id with the normalized AWS account number from the
 * AWS plugin's preferences. Two preference listeners keep the mode and the account number current
 * and refresh the viewer on every change. Both listeners are removed when the viewer's control is
 * disposed. The viewer's control must already exist when the filter is constructed.
 */
package com.talleno.studio.amibrowser.imageviewer;

import com.talleno.studio.amibrowser.ImageBrowserPlugin;
import com.talleno.studio.amibrowser.ImageBrowserPreferenceConstants;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSPreferenceConstants;
import com.xerox.amazonws.ec2.ImageDescription;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ImageFilter extends ViewerFilter {

  /**
   * The viewer that both preference listeners refresh after a change.
   */
  private Viewer m_Viewer;
  private Selection m_Selection;
  private String m_AccountNumber;
  
  public ImageFilter(Viewer aViewer) {
    m_Viewer = aViewer; 
    init();
  } //-- ImageFilter

  public boolean select(Viewer aViewer, Object aParentElement, Object aElement) {
    
    ImageDescription id = (ImageDescription) aElement;
    // ALL keeps every image, MY keeps only images whose owner id equals the normalized account
    // number, and FAVORITES returns false for every image.
    switch (m_Selection) {
    case ALL:
      return true;
    case MY:
      return id.getImageOwnerId().equals(m_AccountNumber);
    case FAVORITES:
      // TODO
      return false;
    } // switch
    // Required by the compiler, which does not treat a switch statement over an enum as covering
    // every case.
    return true;
  } //-- select

  private void init() {
    IPreferenceStore store = ImageBrowserPlugin.getDefault().getPreferenceStore();
    try {
      // valueOf is case-sensitive and throws on an unknown or null name. A value such as "my"
      // therefore falls back to ALL.
      m_Selection = Selection.valueOf(store.getString(ImageBrowserPreferenceConstants.P_FILTER_SELECTION));
    } 
    // No valid selection defined
    catch(Exception aEx) {
      m_Selection = Selection.ALL;
    } //-- catch
    // Add preference change listener
    final IPropertyChangeListener selectionListener = new IPropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent aEvent) {
        if (aEvent.getProperty().equals(ImageBrowserPreferenceConstants.P_FILTER_SELECTION)) {
          try {
            m_Selection = Selection.valueOf((String) aEvent.getNewValue());
          }
          // A reset or removed selection falls back to ALL, as in init.
          catch(Exception aEx) {
            m_Selection = Selection.ALL;
          } //-- catch
          m_Viewer.refresh();
        } //-- if
      } //-- propertyChange
    };
    store.addPropertyChangeListener(selectionListener);
    // Set the account number
    store = AWSPlugin.getDefault().getPreferenceStore();
    // The listener below normalizes new values the same way, so the MY comparison always uses one
    // form of the account number.
    m_AccountNumber = AWSPlugin.normalizeAccountNumber(store.getString(AWSPreferenceConstants.P_CREDENTIALS_ACCOUNT_NUMBER));
    // Add preference change listener on the account ID
    final IPropertyChangeListener accountListener = new IPropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent aEvent) {
        if (aEvent.getProperty().equals(AWSPreferenceConstants.P_CREDENTIALS_ACCOUNT_NUMBER)) {
          m_AccountNumber = AWSPlugin.normalizeAccountNumber((String) aEvent.getNewValue());
          m_Viewer.refresh();
        } //-- if
      } //-- propertyChange
    };
    store.addPropertyChangeListener(accountListener);
    // Both listeners go with the viewer, so a closed view is no longer refreshed.
    m_Viewer.getControl().addDisposeListener(aEvent -> {
      ImageBrowserPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(selectionListener);
      AWSPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(accountListener);
    });
  } //-- init

  public enum Selection { ALL, MY , FAVORITES } 
} //-- ImageFilter
