/*
 * Deletes the selected bucket after a yes/no confirmation. The service call runs off the UI thread
 * under a busy cursor, and any service failure is reported in an error dialog. The action follows
 * its selection provider and is enabled only while the selection is non-empty.
 */
package com.talleno.studio.s3browser.actions;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.s3browser.S3BrowserPlugin;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.jets3t.service.S3ServiceException;

public class DeleteBucketAction extends SelectionProviderAction
{
  public DeleteBucketAction(ISelectionProvider aProvider)
  {
    super(aProvider, Messages.action_bucket_delete_text);
    setToolTipText(Messages.action_bucket_delete_tooltip);
    setImageDescriptor(S3BrowserPlugin.getImageDescriptor("/icons/actions/delete_bucket.png"));
    // Starts disabled until the provider reports a non-empty selection.
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection aSelection) {
    setEnabled(!aSelection.isEmpty());
  }

  @Override
  public void run() {
    // Only the first selected element is deleted; it must be a WS3Bucket or the cast fails.
    final WS3Bucket bucket = (WS3Bucket)getStructuredSelection().getFirstElement();
    if (MessageDialog.openQuestion(null, Messages.action_bucket_delete_dialog_title, 
      Messages.bind(Messages.action_bucket_delete_dialog_text, bucket.getTarget().getName())))
    {
      IRunnableWithProgress op = new IRunnableWithProgress()
      {
        public void run(IProgressMonitor aMonitor)
          throws InvocationTargetException, InterruptedException
        {
          try
          {
            AWSPlugin.getAWS().getS3Service().deleteBucket(bucket.getTarget().getName());
          }
          catch (S3ServiceException aEx)
          {
            // Wraps the checked service exception so it can leave IRunnableWithProgress.run and
            // reach the catch below.
            throw new InvocationTargetException(aEx);
          }
        }
      };
      try
      {
        // Runs the operation in a background thread while the UI shows a busy cursor, plus a
        // progress dialog if the work takes long; exceptions from the operation are rethrown here.
        PlatformUI.getWorkbench().getProgressService().busyCursorWhile(op);
      }
      catch (InvocationTargetException aEx)
      {
        CloudStudioUIPlugin.showErrorDialog(Messages.action_bucket_delete_error_title, aEx);
      }
      catch (InterruptedException e)
      {
      }
    }
  }
}
