/*
 * Workbench view that lists keypairs in a multi-select table. A background job fetches the whole
 * list; it is scheduled from onServiceAvailable or through the refresh action that wraps it, and
 * its result replaces the table input on the display thread. Between full reloads, keypair-created
 * and keypair-deleted callbacks from the key service add or remove single rows. The listeners are
 * registered when the body is built and removed in dispose. The view puts create and refresh on
 * its toolbar and delete in a context menu.
 */
package com.talleno.studio.keypairs.views;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EC2KeypairListener;
import com.talleno.studio.keypairs.actions.CreateKeyPairAction;
import com.talleno.studio.keypairs.actions.DeleteKeyPairAction;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.AbstractJob;
import com.talleno.studio.ui.actions.RefreshAction;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.util.Collection;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;

public class KeyPairsView extends AbstractCloudStudioView implements EC2KeypairListener {

  private TableViewer m_Viewer;
  private AWSService m_EC2;
  private UpdateKeyPairsJob m_UpdateJob;
  private DeleteKeyPairAction m_DeleteKeyPairAction;
  private RefreshAction m_RefreshAction;

  public void setFocus() {
    m_Viewer.getControl().setFocus();
  }

  protected void createBodyControl(Composite aComposite) {
    m_EC2 = AWSPlugin.getAWS();
    m_Viewer = new TableViewer(aComposite, SWT.MULTI | SWT.FULL_SELECTION);
    new KeyPairsTableColumns().createColumns(m_Viewer.getTable());
    m_Viewer.getTable().setHeaderVisible(true);
    m_Viewer.setContentProvider(new ArrayContentProvider());
    m_Viewer.setLabelProvider(new KeyPairsLabelProvider());
    m_Viewer.setSorter(new KeyPairsSorter());
    // Rows are matched by key name rather than by object identity, so a KeyPairInfo from a
    // callback finds the row built from a separately fetched object with the same name. hashCode
    // uses the same key, which keeps it consistent with equals.
    m_Viewer.setComparer(new IElementComparer() {
      public boolean equals(Object aA, Object aB) {
        if (aA instanceof KeyPairInfo && aB instanceof KeyPairInfo) {
          KeyPairInfo kp1 = (KeyPairInfo) aA;
          KeyPairInfo kp2 = (KeyPairInfo) aB;
          return (kp1.getKeyName().equals(kp2.getKeyName()));
        } else {
          return aA.equals(aB);
        }
      }
      public int hashCode(Object aElement) {
        if (aElement instanceof KeyPairInfo) {
          return ((KeyPairInfo) aElement).getKeyName().hashCode();
        } else {
          return aElement.hashCode();
        }
      }
    });

    m_UpdateJob = new UpdateKeyPairsJob(m_EC2);
    m_UpdateJob.addJobListener(new AbstractJob.Listener<Collection<KeyPairInfo>>() {
      public void onError(Throwable aException) {
        error(aException);
      }

      public void onSuccess(final Collection<KeyPairInfo> aData) {
        // Job listeners are called from the job's worker thread, so the input change is posted to
        // the display thread.
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            m_Viewer.setInput(aData);
            clear();
          }
        });
      }
    });

    m_RefreshAction = new RefreshAction(m_UpdateJob);
    // The create action gets the active workbench window as its shell provider, along with the
    // same service instance that this view uses.
    getViewSite().getActionBars().getToolBarManager().add(new CreateKeyPairAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), m_EC2));
    getViewSite().getActionBars().getToolBarManager().add(m_RefreshAction);

    // The delete action follows the viewer's selection by itself, which is why it takes the viewer
    // as its selection provider.
    m_DeleteKeyPairAction = new DeleteKeyPairAction(m_Viewer, m_EC2);

    MenuManager manager = createMenu();
    m_Viewer.getControl().setMenu(manager.createContextMenu(m_Viewer.getControl()));
    getSite().registerContextMenu(manager, m_Viewer);

    // Listeners are added last, once the job, the actions and the viewer exist; dispose removes
    // these same two listeners.
    m_EC2.addServiceListener(m_RefreshAction);
    m_EC2.getKeyService().addKeyPairListener(this);
  }

  private MenuManager createMenu() {
    MenuManager manager = new MenuManager();
    // The menu is rebuilt each time it is shown. The additions group lets contributions registered
    // for this viewer's menu appear after the delete entry.
    manager.setRemoveAllWhenShown(true);
    manager.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager aManager) {
        aManager.add(m_DeleteKeyPairAction);
        aManager.add(new Separator());
        aManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
      }
    });
    return manager;
  }

  @Override
  public void dispose() {
    m_EC2.getKeyService().removeKeyPairListener(this);
    m_EC2.removeServiceListener(m_RefreshAction);
    super.dispose();
  }

  public void onServiceAvailable(AWSService aService) {
    message("Describing Key Pairs...");
    // Reloads the whole list; the success callback then replaces the table input instead of
    // merging into it.
    m_UpdateJob.schedule();
  }

  public void keyPairCreated(KeyPairInfo aKeyPair) {
    // The sorter places the new row, and the name-based comparer lets remove find a row even when
    // it is passed a different object with the same key name.
    m_Viewer.add(aKeyPair);
  }

  public void keyPairDeleted(KeyPairInfo aKeyPair) {
    m_Viewer.remove(aKeyPair);
  }

}
