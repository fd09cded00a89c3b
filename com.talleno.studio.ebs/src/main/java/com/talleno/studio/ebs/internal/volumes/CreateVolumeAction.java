/*
 * Toolbar command that opens the volume creation wizard, handing it the AWS service, in a dialog
 * parented to the active workbench window.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ebs.internal.EBSPlugin;
import com.talleno.studio.ebs.internal.volumes.dialog.CreateVolumeWizard;
import com.talleno.studio.ui.actions.AWSAction;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class CreateVolumeAction extends AWSAction {

	private AWSService m_AWS;
	
	public CreateVolumeAction( AWSService aAWS) {
		setText("Create Volume...");
		setImageDescriptor( EBSPlugin.getImageDescriptor("/images/actions/create_volume.png"));
		m_AWS = aAWS;
	}
	@Override
	public void run() {
		CreateVolumeWizard wiz = new CreateVolumeWizard( m_AWS);
		WizardDialog wd = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wiz);
		// open() returns only after the dialog is closed.
		wd.open();
	}
}
