/*
 * Builds a two-column form for the bucket name, its DNS validity and its location. One modify
 * listener keeps the validity label and the OK button in step with the name field. JFace creates
 * the dialog area before the button bar, so createButtonsForButtonBar disables OK after the
 * listener is registered. The listener fires only on later typing, when getButton(OK_ID) already
 * exists. okPressed turns the combo index into a jets3t location constant and calls S3 before
 * closing.
 */
package com.talleno.studio.s3browser.newbucket;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Bucket;

/**
 * Asks for the name and location of a new bucket and creates it on OK. A bucket S3 refuses shows
 * an error and leaves the dialog open.
 */
public class CreateNewBucketDialog extends Dialog
{
  private Text m_Name;

  /**
   * Shows yes or no for whether the S3 service judges the current name a valid DNS name; it does
   * not decide whether OK is enabled.
   */
  private Label m_ValidDNS;

  /**
   * Holds the US and Europe locations at indexes 0 and 1.
   */
  private Combo m_Location;

  public CreateNewBucketDialog(IShellProvider aParent)
  {
    super(aParent);
  }

  protected void configureShell(Shell aNewShell)
  {
    super.configureShell(aNewShell);
    aNewShell.setText(Messages.dialog_newbucket_title);
  }

  protected Control createDialogArea(Composite aParent)
  {
    Composite body = (Composite)super.createDialogArea(aParent);
    body.setLayout(new GridLayout(2, false));

    new Label(body, SWT.NONE).setText(Messages.dialog_newbucket_name_label);
    m_Name = new Text(body, SWT.BORDER);
    m_Name.setLayoutData(new GridData(250, SWT.DEFAULT));

    new Label(body, SWT.NONE).setText(Messages.dialog_newbucket_isvaliddns_label);
    m_ValidDNS = new Label(body, SWT.NONE);
    m_ValidDNS.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Starts at no because the listener runs only when the text is edited, not for the initial
    // empty text.
    m_ValidDNS.setText(Messages.dialog_newbucket_isvaliddns_no);

    new Label(body, SWT.NONE).setText(Messages.dialog_newbucket_location_label);
    m_Location = new Combo(body, SWT.DROP_DOWN | SWT.READ_ONLY);
    m_Location.setItems(new String[] { Messages.location_us_label, Messages.location_europe_label });
    // Index 0 is US, so a user who never touches the combo gets a US bucket.
    m_Location.select(0);

    m_Name.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent aEvent)
      {
        String name = m_Name.getText();
        m_ValidDNS.setText(AWSPlugin.getAWS().getS3Service().isBucketNameValidDNSName(name)
          ? Messages.dialog_newbucket_isvaliddns_yes : Messages.dialog_newbucket_isvaliddns_no);
        // OK depends only on whether the name is empty: a name the DNS check rejects can still be
        // submitted, and S3 decides whether to accept it.
        getButton(IDialogConstants.OK_ID).setEnabled(name.length() > 0);
      }
    });
    return body;
  }

  protected void createButtonsForButtonBar(Composite aParent)
  {
    super.createButtonsForButtonBar(aParent);
    // Nothing can be created before a name is typed.
    getButton(IDialogConstants.OK_ID).setEnabled(false);
  }

  protected void okPressed()
  {
    // Index 1 gives Europe; every other index, including 0, gives US.
    String location = m_Location.getSelectionIndex() == 1 ? S3Bucket.LOCATION_EUROPE : S3Bucket.LOCATION_US;
    try
    {
      AWSPlugin.getAWS().getS3Service().createBucket(m_Name.getText(), location);
    }
    catch (S3ServiceException aEx)
    {
      CloudStudioUIPlugin.showErrorDialog(Messages.dialog_newbucket_create_error, aEx);
      // Returning before super.okPressed keeps the dialog open with the typed values, so the user
      // can change the name and try again.
      return;
    }
    // Reached only after createBucket has returned, so an OK return code means the bucket was
    // created.
    super.okPressed();
  }
}
