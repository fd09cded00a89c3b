package com.talleno.studio.amibrowser.views;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.ImageType;
import com.talleno.studio.ui.AbstractJob;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ImageDescription;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Job for describing all available machine images.
 */
public class UpdateImagesJob extends AbstractJob<Collection<ImageDescription>> {
	
	/**
	 * Amazon EC2 Client reference.
	 */
	private AWSService m_EC2;

	/**
	 * Standard constructor with amazon ec2 client.
	 * @param aEC2 amazon ec2 client
	 */
	public UpdateImagesJob(final AWSService aEC2) {
		// The name appears in the progress view while the job runs.
		super(Messages.job_update_name);
		this.m_EC2 = aEC2;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(final IProgressMonitor aMonitor) {
		// The result goes to listeners through fireOnSuccess, not through the returned status.
		try {
			/* get all AMIs */
			fireOnSuccess(this.m_EC2.getImageService().describeImages(ImageType.AMI, false));
		} catch (EC2Exception aEx) {
			// A failure is reported only to listeners.
			fireOnError(aEx);
		}
		// OK is returned even after an error, so the job framework shows no error of its own.
		return Status.OK_STATUS;
	}
}
