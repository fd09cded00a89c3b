/*
 * Deletes every selected object after a single confirmation, making one service call per object
 * off the UI thread under a busy cursor. The question names the object key when one item is
 * selected and gives the count otherwise.
 */
package com.talleno.studio.s3browser.actions;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.WS3Object;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.s3browser.S3BrowserPlugin;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.jets3t.service.S3ServiceException;

public class DeleteObjectsAction extends SelectionProviderAction
{
  public DeleteObjectsAction(ISelectionProvider aProvider)
  {
    super(aProvider, Messages.action_object_delete_text);
    setImageDescriptor(S3BrowserPlugin.getImageDescriptor("/icons/actions/delete_file.png"));
    // Disabled until a non-empty selection arrives, which guards the selections[0] read in run.
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection aSelection)
  {
    setEnabled(!aSelection.isEmpty());
  }

  @Override
  public void run()
  {
    // Read once into a final array that the runnable captures.
    final Object[] selections = getStructuredSelection().toArray();
    String question = null;
    if (selections.length > 1)
    {
      // With three objects selected, the count 3 fills {0} of the plural text.
      question = NLS.bind(Messages.action_object_delete_question_text_many, Integer.valueOf(selections.length));
    }
    else
    {
      question = NLS.bind(Messages.action_object_delete_question_text_one, 
        ((WS3Object)selections[0]).getTarget().getKey());
    }
    if (!MessageDialog.openQuestion(null, Messages.action_object_delete_question_title, question))
    {
      return;
    }
    IRunnableWithProgress op = new IRunnableWithProgress()
    {
      public void run(IProgressMonitor aMonitor)
        throws InvocationTargetException, InterruptedException
      {
        // One work unit per object, so five objects give a total of five.
        aMonitor.beginTask("", selections.length);
        for (Object selection : selections)
        {
          try
          {
            AWSPlugin.getAWS().getS3Service().deleteObject(((WS3Object)selection).getTarget());
          }
          catch (S3ServiceException aEx)
          {
            // The first failure ends the loop: objects before it are already deleted and those
            // after it are not tried.
            throw new InvocationTargetException(aEx);
          }
          aMonitor.worked(1);
        }
      }
    };
    try
    {
      PlatformUI.getWorkbench().getProgressService().busyCursorWhile(op);
    }
    catch (InvocationTargetException aEx)
    {
      // Shows the wrapped service failure; an interrupt is ignored.
      CloudStudioUIPlugin.showErrorDialog(Messages.action_object_delete_error, aEx);
    }
    catch (InterruptedException e)
    {
    }
  }
}
