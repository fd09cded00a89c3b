/*
 * SWT form with a keypair-name field, a read-only private-key path field and a browse button, laid
 * out in two rows with FormData attachments. The fd slot and the margin, spacing and label-width
 * values are inherited from AbstractComposite. The page reads the values and attaches its
 * listeners through the three getters.
 */
package com.talleno.studio.keypairs.createwizard;

import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateKeyPairWizardPageControl extends AbstractComposite {

  private Text m_KeyPairName;
  private Text m_FileName;
  private Button m_BrowseButton;
  
  CreateKeyPairWizardPageControl(Composite aParent) {
    super(aParent, SWT.NONE);

    Label lbl_KeyPairName = new Label(this, SWT.NONE);
    lbl_KeyPairName.setText("Keypair name:");
    // The one fd slot is reused for every widget; each assignment puts in a new FormData before
    // its edges are set, so every widget keeps its own layout data.
    lbl_KeyPairName.setLayoutData(fd = new FormData());
    fd.left = new FormAttachment(0, horizontalMargin);
    fd.top = new FormAttachment(0, verticalMargin);
    fd.width = labelWidth;
    
    Text txt_KeyPairName = m_KeyPairName = new Text(this, SWT.BORDER);
    txt_KeyPairName.setLayoutData(fd = new FormData());
    fd.left = new FormAttachment(lbl_KeyPairName, 0, SWT.RIGHT);
    // Centered vertically on its label so that the field lines up with it, and stretched on the
    // right to the composite's margin.
    fd.top = new FormAttachment(lbl_KeyPairName, 0, SWT.CENTER);
    fd.right = new FormAttachment(100, -horizontalMargin);
    
    Label lbl_FileName = new Label(this, SWT.NONE);
    lbl_FileName.setText("Private key file:");
    lbl_FileName.setLayoutData(fd = new FormData());
    fd.left = new FormAttachment(0, horizontalMargin);
    // The second row starts below the bottom edge of the first label plus verticalSpacing, and it
    // shares the same left margin and label width.
    fd.top = new FormAttachment(lbl_KeyPairName, verticalSpacing, SWT.BOTTOM);
    fd.width = labelWidth;
    
    Button btn_BrowseFile = m_BrowseButton = new Button(this, SWT.PUSH);
    btn_BrowseFile.setText("Browse...");
    btn_BrowseFile.setLayoutData(fd = new FormData());
    // Only the top and right edges are attached, so the button's width comes from its own text.
    fd.top = new FormAttachment(lbl_FileName, 0, SWT.CENTER);
    fd.right = new FormAttachment(100, -horizontalMargin);

    Text txt_FileName = m_FileName = new Text(this, SWT.BORDER);
    // Read-only, so a path can only arrive through the page's browse dialog.
    txt_FileName.setEditable(false);
    txt_FileName.setLayoutData(fd = new FormData());
    fd.left = new FormAttachment(lbl_FileName, 0, SWT.RIGHT);
    fd.top = new FormAttachment(lbl_FileName, 0, SWT.CENTER);
    // Stops two horizontal dialog units short of the button's left edge, which leaves a gap
    // between the field and the button.
    fd.right = new FormAttachment(btn_BrowseFile, -horizontalDLUsToPixels(2), SWT.LEFT);

  }

  public Text getKeyPairName() {
    return m_KeyPairName;
  }

  public Text getFileName() {
    return m_FileName;
  }

  public Button getBrowseButton() {
    return m_BrowseButton;
  }

}
