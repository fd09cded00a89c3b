/*
 * Context-menu action that deletes every keypair in the tracked viewer selection once the user
 * confirms. Its enablement follows the selection. The delete loop runs under the workbench busy
 * cursor, and any EC2 failure is wrapped so that it leaves the runnable and is then shown in an
 * error dialog.
 */
package com.talleno.studio.keypairs.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.keypairs.KeyPairsPlugin;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

public class DeleteKeyPairAction extends SelectionProviderAction {

  private AWSService m_EC2;
  
  public DeleteKeyPairAction(ISelectionProvider aProvider, AWSService aEC2) {
    super(aProvider, "Delete");
    m_EC2 = aEC2;
    setImageDescriptor(KeyPairsPlugin.getImageDescriptor("/icons/actions/delete_keypair.png"));
    // Starts disabled, and is enabled only when a selection change reports a non-empty selection.
    setEnabled(false);
  }
  
  public void selectionChanged(IStructuredSelection aSelection) {
    setEnabled(!aSelection.isEmpty());
  }
  
  public void run() {
    try {
      if(MessageDialog.openConfirm(null, getText(), "Are you sure you want to delete this keypair?")) {
        // The selection is captured before the runnable starts, so the loop works on the items
        // selected when the user confirmed; the cast relies on the viewer holding KeyPairInfo
        // elements.
        final List<KeyPairInfo> keys = getStructuredSelection().toList();
        PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
          public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
            try {
              // Keys are deleted one at a time, and the first EC2Exception ends the loop, so any
              // keys after it in the list are not deleted.
              for(KeyPairInfo kp : keys) {
                m_EC2.getKeyService().deleteKeyPair(kp);
              }
            } catch (EC2Exception aEx) {
              throw new InvocationTargetException(aEx);
            }
          }
        });
      }
    } catch (InterruptedException aEx) {
    } catch (InvocationTargetException aEx) {
      Throwable target = aEx.getTargetException();
      // An EC2 error is shown under the action's own title, and any other wrapped failure is shown
      // under a generic heading.
      if(target instanceof EC2Exception) {
        CloudStudioUIPlugin.showErrorDialog(getText(), (EC2Exception) target);
      } else {
        CloudStudioUIPlugin.showErrorDialog("Cannot delete keypair", aEx.getTargetException());      
      }
    }
  }
  
}
