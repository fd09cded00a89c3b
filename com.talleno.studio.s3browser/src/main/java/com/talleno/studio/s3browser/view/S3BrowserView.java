/*
 * Eclipse view for browsing S3, in which a toolbar bucket selector drives a table of the chosen
 * bucket's objects. createBodyControl builds the table, two background jobs and the actions, then
 * registers the view as an S3 listener. When the service becomes available the bucket-listing job
 * runs and its result fills the selector. A change of selection disables and empties the table and
 * schedules the object-listing job, whose result enables the table again. Job results and S3
 * events are applied on the UI thread through Display.asyncExec, and m_CurrentBucket and m_Input
 * decide which events reach the table.
 */
package com.talleno.studio.s3browser.view;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.S3Listener;
import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.aws.WS3Object;
import com.talleno.studio.s3browser.IBucketActionDelegate;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.s3browser.S3BrowserPlugin;
import com.talleno.studio.s3browser.actions.CreateBucketAction;
import com.talleno.studio.s3browser.actions.DeleteBucketAction;
import com.talleno.studio.s3browser.actions.DeleteObjectsAction;
import com.talleno.studio.s3browser.actions.DownloadObjectsAction;
import com.talleno.studio.s3browser.actions.UploadFilesAction;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.AbstractJob;
import com.talleno.studio.ui.actions.RefreshAction;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class S3BrowserView extends AbstractCloudStudioView implements S3Listener {

    private RefreshAction m_RefreshAction;

    private AWSService m_AWS;

    private ListBucketsJob m_RefreshBucketsJob;

    private BucketSelectorContributionItem m_BucketSelector;

    private TableViewer m_BrowserViewer;

    private ListBucketContentJob m_ListBucketContentJob;

    private CreateBucketAction m_AddBucket;

    private DeleteBucketAction m_DeleteBucket;

    private PropertyDialogAction m_BucketPropertiesAction;

    private PropertyDialogAction m_ObjectPropertiesAction;

    private UploadFilesAction m_UploadFilesAction;

    private DeleteObjectsAction m_DeleteObjectsAction;

    private DownloadObjectsAction m_DownloadObjectsAction;

    /**
     * Last non-empty selection made in the selector, and null until the first one. Object events
     * are matched against its name.
     */
    protected WS3Bucket m_CurrentBucket;

    /**
     * Same collection the table was last given as input. The object event handlers
     * update it alongside the viewer so that contains() reflects what is shown.
     */
    private Collection<WS3Object> m_Input;

    @Override
    protected void createBodyControl(Composite aComposite) {
        // Must be set first, because both jobs below take their S3Service from it.
        m_AWS = AWSPlugin.getAWS();

        // SWT.MULTI lets several rows be selected at once for the download and delete actions that
        // are bound to this viewer.
        m_BrowserViewer = new TableViewer(aComposite, SWT.MULTI | SWT.FULL_SELECTION);
        new S3BrowserTableColumns().createColumns(m_BrowserViewer.getTable());
        m_BrowserViewer.getTable().setHeaderVisible(true);
        m_BrowserViewer.setContentProvider(new ArrayContentProvider());
        m_BrowserViewer.setLabelProvider(new BucketLabelProvider());

        m_RefreshBucketsJob = new ListBucketsJob(m_AWS.getS3Service());
        // Hands the bucket list to the selector on the UI thread. setInput restores or picks a
        // selection, which can schedule an object listing, and clear() runs after it.
        m_RefreshBucketsJob.addJobListener(new AbstractJob.Listener<Collection<WS3Bucket>>() {
            public void onSuccess(final Collection<WS3Bucket> aData) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        m_BucketSelector.setInput(aData);
                        clear();
                    }
                });
            }

            // The error goes to error() directly on the job's thread, not through asyncExec.
            public void onError(Throwable aException) {
                error(aException);
            }
        });

        m_ListBucketContentJob = new ListBucketContentJob(m_AWS.getS3Service());
        m_ListBucketContentJob.addJobListener(new AbstractJob.Listener<Collection<WS3Object>>() {
            public void onError(Throwable aException) {
                error(aException);
            }

            public void onSuccess(final Collection<WS3Object> aData) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        // The table was disabled when the bucket selection changed, and only a
                        // successful listing enables it again.
                        m_BrowserViewer.getControl().setEnabled(true);
                        m_BrowserViewer.setInput(aData);
                        // Keeps the same collection object the viewer was given, so that later
                        // contains, add and remove calls match the table's rows.
                        m_Input = aData;
                    }
                });
            }
        });

        // The jobs have to exist before this call, because RefreshAction receives
        // m_RefreshBucketsJob. This call must also come before the toolbar is filled, because it
        // creates m_BucketSelector and the actions added below.
        makeActions();

        IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
        // Contribution with an empty id that only shows a text label in front of the bucket combo.
        tbm.add(new ControlContribution("") {
            @Override
            protected Control createControl(Composite aParent) {
                Label label = new Label(aParent, SWT.NONE);
                label.setText(Messages.bucket_selector_bucket_label + " ");
                return label;
            }
        });
        // The toolbar builds the selector's combo later through createControl. The listener
        // registered in makeActions waits in its pending list until then.
        tbm.add(m_BucketSelector);
        tbm.add(m_BucketPropertiesAction);
        tbm.add(m_AddBucket);
        tbm.add(m_DeleteBucket);
        tbm.add(new Separator());
        tbm.add(m_UploadFilesAction);
        tbm.add(new Separator());
        tbm.add(m_RefreshAction);

        // Each contribution to this bundle's bucketActions extension point becomes a view menu
        // entry driven by the bucket selector.
        IConfigurationElement[] elements =
                Platform.getExtensionRegistry().getConfigurationElementsFor(
                        S3BrowserPlugin.getDefault().getBundle().getSymbolicName(), "bucketActions");
        for (IConfigurationElement element : elements) {
            try {
                // The class attribute is instantiated as an IBucketActionDelegate. A CoreException
                // is logged and only that entry is skipped, so the loop carries on with the
                // others.
                final IBucketActionDelegate delegate =
                        (IBucketActionDelegate) element.createExecutableExtension("class");
                Action action = new SelectionProviderAction(m_BucketSelector, "") {
                    public void run() {
                        delegate.run(this);
                    }

                    // The action is enabled only while a bucket is selected. The delegate receives
                    // that bucket's target, or null when the selection is empty.
                    public void selectionChanged(IStructuredSelection selection) {
                        setEnabled(!selection.isEmpty());
                        delegate
                                .selectionChanged(this,
                                        !selection.isEmpty() ? ((WS3Bucket) selection
                                                .getFirstElement()).getTarget() : null);
                    }
                };
                // The menu label comes from the contribution's name attribute.
                action.setText(element.getAttribute("name"));
                getViewSite().getActionBars().getMenuManager().add(action);
            } catch (CoreException aEx) {
                S3BrowserPlugin.getDefault().getLog().log(aEx.getStatus());
            }
        }

        MenuManager manager = createMenu();
        m_BrowserViewer.getControl().setMenu(manager.createContextMenu(m_BrowserViewer.getControl()));
        // Registering the menu with the site lets other contributions add entries to it, with the
        // table viewer as their selection source.
        getSite().registerContextMenu(manager, m_BrowserViewer);

        // Registered last, once the table, jobs and selector that the event handlers use all
        // exist.
        m_AWS.getS3Service().addS3Listener(this);
    }

    public void dispose() {
        // Unregisters before the base class disposes the view, so that no new S3 events are sent
        // to this view.
        m_AWS.getS3Service().removeS3Listener(this);
        super.dispose();
    }

    private void makeActions() {
        m_RefreshAction = new RefreshAction(m_RefreshBucketsJob);

        m_BucketSelector = new BucketSelectorContributionItem("bucket_selector");
        // Fired by user choice as well as by the selector's setInput, setSelection and selectFirst
        // calls.
        m_BucketSelector.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent aEvent) {
                IStructuredSelection selection = (IStructuredSelection) aEvent.getSelection();
                m_BrowserViewer.getControl().setEnabled(false);
                if (!selection.isEmpty()) {
                    // Old objects are cleared right away, in the table and m_Input, so the previous
                    // bucket's content is not shown while loading. An empty selection leaves the
                    // table disabled and m_CurrentBucket unchanged.
                    m_BrowserViewer.setInput(m_Input = new ArrayList<WS3Object>());
                    m_CurrentBucket = (WS3Bucket) selection.getFirstElement();
                    m_ListBucketContentJob.schedule(m_CurrentBucket);
                }
            }
        });

        m_AddBucket = new CreateBucketAction();
        // The bucket actions and the bucket properties action read the selector, while the object
        // actions and the object properties action read the table viewer.
        m_DeleteBucket = new DeleteBucketAction(m_BucketSelector);

        // Both property actions are tied to the workbench window that was active when the view was
        // built.
        m_BucketPropertiesAction =
                new PropertyDialogAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
                        m_BucketSelector);
        m_BucketPropertiesAction.setImageDescriptor(S3BrowserPlugin
                .getImageDescriptor("/icons/actions/bucket_properties.png"));

        m_ObjectPropertiesAction =
                new PropertyDialogAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
                        m_BrowserViewer);

        m_UploadFilesAction = new UploadFilesAction(m_BucketSelector);
        m_DeleteObjectsAction = new DeleteObjectsAction(m_BrowserViewer);
        m_DownloadObjectsAction = new DownloadObjectsAction(m_BrowserViewer);
    }

    private MenuManager createMenu() {
        MenuManager manager = new MenuManager();
        // The menu is rebuilt each time it is shown: the old entries are removed and
        // menuAboutToShow adds the same action instances again.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager aManager) {
                aManager.add(m_DownloadObjectsAction);
                aManager.add(new Separator());
                aManager.add(m_DeleteObjectsAction);
                aManager.add(new Separator());
                // Entries contributed through registerContextMenu go into this group, between the
                // delete action and the properties action.
                aManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
                aManager.add(new Separator("additionsend")); //$NON-NLS-1$
                aManager.add(m_ObjectPropertiesAction);

            }
        });
        return manager;
    }

    @Override
    public void setFocus() {
        m_BrowserViewer.getControl().setFocus();
    }

    public void onServiceAvailable(AWSService aService) {
        // Shows a progress message and lists all buckets again each time the service reports it is
        // available.
        message(Messages.view_progress_message);
        m_RefreshBucketsJob.schedule();
    }

    public void onBucketCreated(WS3Bucket aBucket) {
        final WS3Bucket created = aBucket;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                m_BucketSelector.add(created);
                // Selecting the new bucket fires the selector listener, which clears the table and
                // loads that bucket's objects.
                m_BucketSelector.setSelection(new StructuredSelection(created));
            }
        });
    }

    public void onBucketDeleted(WS3Bucket aBucket) {
        final WS3Bucket deleted = aBucket;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                m_BucketSelector.remove(deleted);
                // Moves the selection to the first remaining bucket in the input collection's
                // order, or to an empty selection when none remain.
                m_BucketSelector.selectFirst();
            }
        });
    }

    public void onObjectCreatedOrUpdated(WS3Object aObject) {
        final WS3Object object = aObject;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Events for buckets other than the shown one are ignored, matched by name, and so
                // are all events until a bucket has been selected.
                if (m_CurrentBucket != null && object.getTarget().getBucketName().equals(m_CurrentBucket.getTarget().getName())) {
                    // Whether an existing row matches is decided by WS3Object equality. A match
                    // updates its row's labels; any other object is added to both the table and
                    // m_Input.
                    if (m_Input.contains(object)) {
                        m_BrowserViewer.update(object, null);
                    } else {
                        m_BrowserViewer.add(object);
                        m_Input.add(object);
                    }
                }
            }
        });
    }

    public void onObjectDeleted(WS3Object aObject) {
        final WS3Object object = aObject;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Uses the same bucket-name filter as object creation. An object that is not in
                // m_Input leaves both the table and the list unchanged.
                if (m_CurrentBucket != null && object.getTarget().getBucketName().equals(m_CurrentBucket.getTarget().getName())) {
                    m_BrowserViewer.remove(object);
                    m_Input.remove(object);
                }
            }
        });
    }

    public void onBucketEmptied(WS3Bucket aBucket) {
        final WS3Bucket emptied = aBucket;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Clears the table and m_Input only when the emptied bucket is the one shown.
                if (m_CurrentBucket != null && emptied.getTarget().getName().equals(m_CurrentBucket.getTarget().getName())) {
                    m_BrowserViewer.setInput(m_Input = new ArrayList<WS3Object>());
                }
            }
        });
    }
}
