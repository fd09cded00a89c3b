/*
 * Lets the user pick several local files and schedules one upload job per file into the first
 * selected bucket, showing a progress dialog for the first job only.
 */
package com.talleno.studio.s3browser.actions;

import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.s3browser.S3BrowserPlugin;

import java.io.File;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

public class UploadFilesAction extends SelectionProviderAction
{
  public UploadFilesAction(ISelectionProvider aProvider)
  {
    super(aProvider, Messages.action_file_upload_text);
    setToolTipText(Messages.action_file_upload_tooltip);
    setImageDescriptor(S3BrowserPlugin.getImageDescriptor("/icons/actions/upload_file.png"));
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection aSelection) {
    setEnabled(!aSelection.isEmpty());
  }

  @Override
  public void run() {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    FileDialog fd = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
    boolean showProgress = false;
    // Only the first selected element is used; it must be a WS3Bucket.
    WS3Bucket bucket = (WS3Bucket)getStructuredSelection().getFirstElement();
    if (bucket != null)
    {
      // A null result means the dialog was cancelled, so nothing is uploaded.
      if (fd.open() == null)
      {
        return;
      }
      // getFileNames returns bare names, so each one is resolved against the dialog's filter path,
      // the directory the files were chosen from.
      File directory = new File(fd.getFilterPath());
      for (String name : fd.getFileNames())
      {
        File file = new File(directory, name);
        Job job = new UploadFileJob(file, bucket.getTarget());
        if (!showProgress)
        {
          PlatformUI.getWorkbench().getProgressService().showInDialog(shell, job);
          showProgress = true;
        }
        // Each job is scheduled separately, so uploads can run concurrently.
        job.schedule();
      }
    }
  }
}
