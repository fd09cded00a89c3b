/*
 * Wizard page that builds the name and file-path form, wires up its browse button and name field,
 * and reports itself complete once both values are non-blank. The path field is read-only, so it
 * can only be filled through the save dialog. Each change asks the container to update its
 * buttons, so the state of Finish follows isPageComplete.
 */
package com.talleno.studio.keypairs.createwizard;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

final class CreateKeyPairWizardPage extends WizardPage {

  private CreateKeyPairWizardPageControl m_Control;
  
  CreateKeyPairWizardPage() {
    super("", "Specify keypair name and private key file path", null);
  }

  public void createControl(Composite aParent) {
    m_Control = new CreateKeyPairWizardPageControl(aParent);
    m_Control.getBrowseButton().addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent aE) {
        browse();
      }
    });
    // Editing the name re-checks completion right away, so Finish turns on or off as the user
    // types.
    m_Control.getKeyPairName().addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent aEvent) {
        getContainer().updateButtons();
      }
    });
    setControl(m_Control);
  }
  
  protected void browse() {
    FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
    // Proposes the keypair name with a .txt suffix; for example, the name build proposes
    // build.txt.
    dialog.setFileName(m_Control.getKeyPairName().getText() + ".txt");
    if(dialog.open() != null) {
      // The absolute path is rebuilt from the chosen directory and file name, and it replaces
      // whatever path the field held before.
      File path = new File(dialog.getFilterPath());
      File file = new File(path, dialog.getFileName());
      m_Control.getFileName().setText(file.getAbsolutePath());
      getContainer().updateButtons();
    }
  }
  
  public boolean isPageComplete() {
    // Whitespace-only input counts as empty, so a field holding only spaces keeps Finish disabled.
    if(getKeyPairName().trim().length() > 0 && getFileName().trim().length() > 0) {
      return true;
    }
    return false;
  }
  
  
  public String getKeyPairName() {
    return m_Control.getKeyPairName().getText();
  }
  
  public String getFileName() {
    return m_Control.getFileName().getText();
  }
  
}
