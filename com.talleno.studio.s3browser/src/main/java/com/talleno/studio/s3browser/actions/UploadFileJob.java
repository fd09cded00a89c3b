/*
 * Background job that uploads one local file to a bucket, passing the file data through a
 * measuring stream tied to the progress monitor. Any exception is shown in an error dialog and
 * ends the job with a cancel status.
 */
package com.talleno.studio.s3browser.actions;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.MeasuringInputStream;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;

public class UploadFileJob extends Job
{
  private File m_File;
  private S3Bucket m_Bucket;

  public UploadFileJob(File aFile, S3Bucket aBucket)
  {
    super(NLS.bind(Messages.job_file_upload_name, aFile.getAbsolutePath(), aBucket.getName()));
    this.m_Bucket = aBucket;
    this.m_File = aFile;
  }

  protected IStatus run(IProgressMonitor aMonitor)
  {
    // The key is the bare file name, so a/x.txt and b/x.txt both go to key x.txt.
    S3Object object = new S3Object(this.m_File.getName());
    try
    {
      FileInputStream fis = null;
      try
      {
        fis = new FileInputStream(this.m_File);
        object.setDataInputStream(new MeasuringInputStream(fis, aMonitor));
        object.setContentLength(this.m_File.length());
        object.setBucketName(this.m_Bucket.getName());
        // The task total is the file length in bytes, read before the put.
        aMonitor.beginTask("", (int)this.m_File.length());
        AWSPlugin.getAWS().getS3Service().putObject(object);
      }
      finally
      {
        if (fis != null)
        {
          // Closed in finally so the file handle is released even when the put fails.
          fis.close();
        }
      }
    }
    catch (Exception aEx)
    {
      CloudStudioUIPlugin.showErrorDialog(Messages.job_file_upload_error_title, aEx);
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }
}
