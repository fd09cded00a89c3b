/*
 * Creates an EBS volume when the wizard finishes. It reads the size, snapshot and zone from its
 * single page inside a busy-cursor operation and passes them to the EBS service. EC2 failures are
 * wrapped so they can leave the runnable. They are then unwrapped into an EC2-specific or generic
 * status, which is logged and shown in a blocking dialog.
 */
package com.talleno.studio.ebs.internal.volumes.dialog;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.ui.StudioStatus;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.SnapshotInfo;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class CreateVolumeWizard extends Wizard {
    private AWSService m_AWS;
    private CreateVolumeWizardPage m_Page;

    public CreateVolumeWizard(AWSService aEC2) {
        m_AWS = aEC2;
        setWindowTitle("Create EBS Volume");
    }

	public void addPages() {
		m_Page = new CreateVolumeWizardPage();
		addPage(m_Page);
	}
	
	public boolean performFinish() {
		try {
			// busyCursorWhile runs the runnable outside the UI thread, so the page getters called
			// here move their widget reads onto the display thread themselves.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
					try {
					    SnapshotInfo si = m_Page.getSnapshot();
						// When no snapshot is selected the page returns null, and a null snapshot
						// id is passed on.
						m_AWS.getEBSService().createVolume(m_Page.getSize(), si != null ? si.getSnapshotId() : null, m_Page.getAvailabilityZone());
                    } catch (EC2Exception aEx) {
						throw new InvocationTargetException(aEx);
                    }
				}
			});
			return true;
		} catch (InvocationTargetException aEx) {
		    // Starts as a generic status and is replaced by an EC2 status when the wrapped cause
		    // is an EC2Exception.
		    IStatus status = new StudioStatus(aEx.getTargetException());
		    if (aEx.getTargetException() instanceof EC2Exception)
		        status = new EC2Status((EC2Exception)aEx.getTargetException());
			StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.BLOCK);
			// Returning false keeps the wizard open after the error dialog so the user can change
			// the values.
			return false;
		} catch (InterruptedException aEx) {
			return true;
		}
	}
}
