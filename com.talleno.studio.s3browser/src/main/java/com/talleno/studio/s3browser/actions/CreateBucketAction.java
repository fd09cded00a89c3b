/*
 * Action, always enabled, that opens the new-bucket dialog with the active workbench window as its
 * parent.
 */
package com.talleno.studio.s3browser.actions;

import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.s3browser.S3BrowserPlugin;
import com.talleno.studio.s3browser.newbucket.CreateNewBucketDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

public class CreateBucketAction extends Action
{
  public CreateBucketAction()
  {
    setText(Messages.action_create_bucket_text);
    setToolTipText(Messages.action_create_bucket_tooltip);
    setImageDescriptor(S3BrowserPlugin.getImageDescriptor("/icons/actions/add_bucket.png"));
  }

  public void run()
  {
    // The dialog is opened and left to do its own work; the return value of open is not read here.
    new CreateNewBucketDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).open();
  }
}
