/*
 * Asks for a local directory, creating it if needed, then schedules one download job per selected
 * object into a file named from the object key. An existing file is overwritten only after the
 * user agrees, and the chosen directory is remembered as the start folder for the next run.
 */
package com.talleno.studio.s3browser.actions;

import com.talleno.studio.aws.WS3Object;
import com.talleno.studio.s3browser.Messages;

import java.io.File;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.jets3t.service.model.S3Object;

public class DownloadObjectsAction extends SelectionProviderAction
{
  /**
   * Shared by all instances; set only when a directory is actually chosen.
   */
  private static String s_DownloadPath;

  public DownloadObjectsAction(ISelectionProvider aProvider)
  {
    super(aProvider, Messages.action_object_download_text);
    setToolTipText(Messages.action_object_download_tooltip);
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection aSelection) {
    setEnabled(!aSelection.isEmpty());
  }

  @Override
  public void run() {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    DirectoryDialog fd = new DirectoryDialog(shell, SWT.NONE);
    if (s_DownloadPath != null) {
      fd.setFilterPath(s_DownloadPath);
    }
    String directoryString = fd.open();
    if (directoryString != null) {
      s_DownloadPath = directoryString;
    }
    else {
      return;
    }

    File directory = new File(directoryString);
    // Stops with an error only when the directory is missing and mkdirs cannot create it.
    if ((!directory.exists()) && (!directory.mkdirs())) {
      String text = NLS.bind(Messages.action_object_download_nodir_and_cannot_create_text, directory.toString());
      MessageDialog.openError(shell, Messages.action_object_download_nodir_and_cannot_create_title, text);
      return;
    }
    boolean showInProgress = false;
    for (Object object : getStructuredSelection().toArray()) {
      S3Object s3object = ((WS3Object)object).getTarget();
      // Both kinds of slash become underscores so the key maps to one file in the chosen
      // directory, e.g. docs/img\a.png becomes docs_img_a.png.
      File file = new File(directory, s3object.getKey().replace('/', '_').replace('\\', '_'));
      if ((file.exists()) && (!MessageDialog.openQuestion(shell, Messages.action_object_download_file_exists_title, NLS.bind(Messages.action_object_download_file_exists_text, file.getPath())))) {
        continue;
      }
      Job download = new DownloadObjectJob(s3object, file);
      // Only the first scheduled job is shown in a progress dialog; later jobs run without one.
      if (!showInProgress) {
        PlatformUI.getWorkbench().getProgressService().showInDialog(shell, download);
        showInProgress = true;
      }
      // Each job is scheduled on its own, so downloads may run at the same time.
      download.schedule();
    }
  }
}
