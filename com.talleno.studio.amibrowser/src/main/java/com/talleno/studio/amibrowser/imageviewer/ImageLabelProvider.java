/*
 * Provides the text and font of each image row. Column 0 is left blank, column 1 shows the image
 * id and column 2 shows the image location, matching the columns ImageTableColumns creates. Rows
 * owned by the configured AWS account are drawn in a bold font derived from the viewer control's
 * font. A listener on the AWS preferences keeps the account number current and refreshes the
 * viewer. dispose removes that listener and frees the bold font.
 */
package com.talleno.studio.amibrowser.imageviewer;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSPreferenceConstants;
import com.xerox.amazonws.ec2.ImageDescription;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageLabelProvider implements ITableLabelProvider, IFontProvider {

  private Font m_BoldFont;
  private String m_AccountNumber;
  private Viewer m_Viewer;
  private IPropertyChangeListener m_Listener;
  private IPreferenceStore m_PreferenceStore;
  
  public ImageLabelProvider(Viewer aViewer) {
    m_Viewer = aViewer;
    // init reads m_Viewer.getControl(), so the viewer's control must exist before this constructor
    // runs.
    init();
  } //-- ImageLabelProvider

  private void init() {
    // Create a bold font
    Font defaultFont = m_Viewer.getControl().getFont();
    FontData[] data = defaultFont.getFontData();
    // Each FontData entry keeps its name and height and gets its style replaced by bold, so every
    // entry of a multi-part font is converted.
    for (int n = 0; n < data.length; n++) {
      data[n] = new FontData(data[n].getName(), data[n].getHeight(), SWT.BOLD);
    }
    // The font holds an operating system resource that this class owns until dispose frees it.
    m_BoldFont = new Font(Display.getDefault(), data);
    
    // Set the account number
    m_PreferenceStore = AWSPlugin.getDefault().getPreferenceStore();
    // getFont checks for null here, so a null result only means no row is shown in bold.
    m_AccountNumber = AWSPlugin.normalizeAccountNumber(m_PreferenceStore.getString(AWSPreferenceConstants.P_CREDENTIALS_ACCOUNT_NUMBER));
    // Add preference change listener on the account ID
    m_PreferenceStore.addPropertyChangeListener(m_Listener = new IPropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent aEvent) {
        if (aEvent.getProperty().equals(AWSPreferenceConstants.P_CREDENTIALS_ACCOUNT_NUMBER)) {
          m_AccountNumber = AWSPlugin.normalizeAccountNumber((String) aEvent.getNewValue());
          m_Viewer.refresh();
        } //-- if
      } //-- propertyChange
    });
  } //-- init

  /**
   * JFace calls dispose on a viewer's label provider when the viewer's control is disposed, which
   * releases the listener and the font.
   */
  public void dispose() {
    m_PreferenceStore.removePropertyChangeListener(m_Listener);
    m_BoldFont.dispose();
  } //-- dispose
  
  public Image getColumnImage(Object aElement, int aColumnIndex) {
    return null;
  } //--getColumnImage

  public String getColumnText(Object aElement, int aColumnIndex) {
    
    ImageDescription id = (ImageDescription) aElement;
    switch (aColumnIndex) {
    // Column 0 is the narrow column without a heading, so it gets no text.
    case 0: return "";
    case 1: return getImageName(id);
    case 2: return id.getImageLocation();
    // Any column index above 2 shows "###".
    default: return "###";
    } //-- switch
  } //-- getColumnText

  private String getImageName(ImageDescription aId) {
    return aId.getImageId();
  } //-- getImageName
    
  /**
   * Label provider listeners are ignored; the preference listener refreshes the viewer directly
   * instead.
   */
  public void addListener(ILabelProviderListener aListener) {
  } //-- addListener

  public boolean isLabelProperty(Object aElement, String aProperty) {
    return false;
  } //-- isLabelProperty

  public void removeListener(ILabelProviderListener aListener) {
  } //-- removeListener

  /**
   * Returning null keeps the table's default font. The bold font is used only when the owner id
   * equals the current account number.
   */
  public Font getFont(Object aElement) {
    Font font = null;
    if (m_AccountNumber != null) {
      ImageDescription id = (ImageDescription) aElement;
      if (id.getImageOwnerId().equals(m_AccountNumber)) {
        font = m_BoldFont;
      } //-- if
    } //-- if
    return font;
  } //-- getFont

} //-- ImageLabelProvider
