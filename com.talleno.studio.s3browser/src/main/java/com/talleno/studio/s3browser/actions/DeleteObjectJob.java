package com.talleno.studio.s3browser.actions;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Object;

/**
 * Deletes one object as a background job. A service failure is shown in an error dialog and ends
 * the job as cancelled.
 */
public class DeleteObjectJob extends Job
{
  private S3Object m_Object;

  public DeleteObjectJob(S3Object aObject)
  {
    super("Deleting ");
    this.m_Object = aObject;
  }

  protected IStatus run(IProgressMonitor aMonitor)
  {
    try
    {
      AWSPlugin.getAWS().getS3Service().deleteObject(this.m_Object);
    }
    catch (S3ServiceException e)
    {
      CloudStudioUIPlugin.showErrorDialog(Messages.action_object_delete_error, e);
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }
}
