/*
 * Background job that copies one S3 object's data into a local file, reporting progress through a
 * measuring stream wrapped around the download. Service and I/O failures are shown in an error
 * dialog and end the job with a cancel status rather than an error status.
 */
package com.talleno.studio.s3browser.actions;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.MeasuringInputStream;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Object;

public class DownloadObjectJob extends Job
{
  private S3Object m_Object;
  private File m_Destination;

  public DownloadObjectJob(S3Object aObject, File aDestination)
  {
    super(NLS.bind(Messages.job_object_download_name, aObject.getBucketName(), aObject.getKey()));
    this.m_Object = aObject;
    this.m_Destination = aDestination;
  }

  protected IStatus run(IProgressMonitor aMonitor)
  {
    FileOutputStream fos = null;
    S3Object streamObject = null;
    try
    {
      // The local file is opened, and emptied if it already exists, before the object is fetched.
      fos = new FileOutputStream(this.m_Destination);
      try
      {
        streamObject = AWSPlugin.getAWS().getS3Service().getObject(this.m_Object);
        MeasuringInputStream mis = new MeasuringInputStream(streamObject.getDataInputStream(), aMonitor);
        // The task total is the content length of the fetched object, set before copying starts.
        aMonitor.beginTask("", (int)streamObject.getContentLength());
        IOUtils.copyLarge(mis, fos);
      }
      finally
      {
        // Both streams are closed whether the copy succeeds or throws.
        if (fos != null)
        {
          fos.close();
        }
        if (streamObject != null)
        {
          streamObject.closeDataInputStream();
        }
      }
    }
    catch (S3ServiceException aEx)
    {
      CloudStudioUIPlugin.showErrorDialog(Messages.job_object_download_error_title, aEx);
      return Status.CANCEL_STATUS;
    }
    catch (IOException aEx)
    {
      // Also covers a destination file that cannot be opened, because that failure surfaces as an
      // IOException.
      CloudStudioUIPlugin.showErrorDialog(Messages.job_object_download_error_title, aEx);
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }
}
