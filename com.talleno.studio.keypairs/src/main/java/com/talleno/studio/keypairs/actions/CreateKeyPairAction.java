/*
 * Toolbar action that opens the keypair creation wizard in a dialog on the supplied shell, and
 * hands the wizard the same AWS service so that the wizard makes the create call itself.
 */
package com.talleno.studio.keypairs.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.keypairs.KeyPairsPlugin;
import com.talleno.studio.keypairs.createwizard.CreateKeyPairWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.wizard.WizardDialog;

public class CreateKeyPairAction extends Action {

  private IShellProvider m_ShellProvider;
  private AWSService m_EC2;
  
  public CreateKeyPairAction(IShellProvider aShellProvider, AWSService aEC2) {
    m_ShellProvider = aShellProvider;
    m_EC2 = aEC2;
    setToolTipText("Create a new keypair");
    setImageDescriptor(KeyPairsPlugin.getImageDescriptor("/icons/actions/create_keypair.png"));
  }
  
  /**
   * Each run builds a fresh wizard, so no entered values carry over from one invocation to the
   * next.
   */
  public void run() {
    WizardDialog wd = new WizardDialog(m_ShellProvider.getShell(), new CreateKeyPairWizard(m_EC2));
    wd.open();
  }
  
}
