/*
 * Single-page wizard that asks for a keypair name and a file path, then on finish creates the
 * keypair through the key service and writes the returned key material to that file. The page
 * values are read before busyCursorWhile because that call runs the runnable on another thread,
 * where SWT widgets cannot be read.
 */
package com.talleno.studio.keypairs.createwizard;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

public class CreateKeyPairWizard extends Wizard {

  private AWSService m_EC2;
  private CreateKeyPairWizardPage m_Page;
  
  public CreateKeyPairWizard(AWSService aEC2) {
    m_EC2 = aEC2;
    setWindowTitle("Create a new keypair");
  }
  
  @Override
  public void addPages() {
    // The page is kept in a field so that performFinish can read the values entered on it.
    addPage(m_Page = new CreateKeyPairWizardPage());
  }
  
  @Override
  public boolean performFinish() {
    try {
      final String name = m_Page.getKeyPairName();
      final String fname = m_Page.getFileName();
      PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
        public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
          try {
            KeyPairInfo kp = m_EC2.getKeyService().createKeyPair(name);
            FileOutputStream fos = new FileOutputStream(fname);
            PrintStream ps = new PrintStream(fos);
            ps.print(kp.getKeyMaterial());
            ps.close();
            // PrintStream keeps write errors to itself, so they are asked for and shown.
            if (ps.checkError()) {
              throw new IOException("The private key could not be written to " + fname);
            }
          } catch (Exception aEx) {
            // Failures from the create call or the file write are reported here, inside the
            // runnable, instead of ending the wizard with an exception.
            CloudStudioUIPlugin.showErrorDialog("Cannot create a new keypair", aEx);
          }
        }
      });
    } catch (Exception aEx) {
    }
    // Returns true whatever the outcome, so the dialog closes even after an error dialog has been
    // shown.
    return true;
  }
  
}
