package com.talleno.studio.amibrowser.views;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.amibrowser.actions.FilterMenu;
import com.talleno.studio.amibrowser.actions.LaunchInstanceAction;
import com.talleno.studio.amibrowser.actions.ReRegisterImageAction;
import com.talleno.studio.amibrowser.actions.RegisterImageAction;
import com.talleno.studio.amibrowser.actions.UnregisterImageAction;
import com.talleno.studio.amibrowser.imageviewer.ImageFilter;
import com.talleno.studio.amibrowser.imageviewer.ImageLabelProvider;
import com.talleno.studio.amibrowser.imageviewer.ImageSorter;
import com.talleno.studio.amibrowser.imageviewer.ImageTableColumns;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EC2ImageListener;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.AbstractJob;
import com.talleno.studio.ui.actions.RefreshAction;
import com.xerox.amazonws.ec2.ImageDescription;

import java.util.Collection;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * View displaying the machine images and offering actions to launch,
 * register and deregister them.
 */
public class ImageBrowserView extends AbstractCloudStudioView implements EC2ImageListener {

	/** the table displaying the images **/
	private TableViewer m_Viewer;

	/** the properties action **/
	private PropertyDialogAction m_PropertiesAction;
	
	/** the job updating the images */
	private UpdateImagesJob m_UpdateJob;

	/** the launch instance action **/
	private LaunchInstanceAction m_LaunchInstanceAction;

	/** amazon aws */
	private AWSService m_EC2;

	/** the register image action **/
	private RegisterImageAction m_RegisterImageAction;

	/** the unregister image action **/
	private UnregisterImageAction m_UnregisterImageAction;
	
	/** the re-register image action **/
	private ReRegisterImageAction m_ReRegisterImageAction;
	
	/** the refresh action */
	private RefreshAction m_RefreshAction;	
	
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		this.m_Viewer.getControl().setFocus();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 * 
	 * @param aComposite
	 *            the composite element
	 */
	protected void createBodyControl(final Composite aComposite) {
		
		// Fetched first because the update job and the actions built below all take this service.
		this.m_EC2 = AWSPlugin.getAWS();
		
		this.m_Viewer = new TableViewer(aComposite, SWT.FULL_SELECTION);
		this.m_Viewer.getTable().setHeaderVisible(true);
		new ImageTableColumns().createColumns(this.m_Viewer.getTable());
		
		this.m_Viewer.setContentProvider(new ArrayContentProvider());
		this.m_Viewer.setLabelProvider(new ImageLabelProvider(this.m_Viewer));
		this.m_Viewer.setFilters(new ViewerFilter[] { new ImageFilter(this.m_Viewer) });
		this.m_Viewer.setSorter(new ImageSorter());
		// Images are matched by id rather than by instance. Freshly described objects for the same
		// image are then treated as equal by add, remove and selection.
		this.m_Viewer.setComparer(new IElementComparer() {
			public boolean equals(final Object aA, final Object aB) {
				if (aA instanceof ImageDescription && aB instanceof ImageDescription) {
					ImageDescription vi1 = (ImageDescription) aA;
					ImageDescription vi2 = (ImageDescription) aB;
					/* images are compared by their id */
					return vi1.getImageId().equals(vi2.getImageId());
				}
				return aA.equals(aB);
			}

			// Must stay consistent with equals above. Both use the image id for images and fall
			// back to the element's own methods otherwise.
			public int hashCode(final Object aElement) {
				if (aElement instanceof ImageDescription) {
					return ((ImageDescription) aElement).getImageId().hashCode();
				}
				return aElement.hashCode();
			}
		});
		
		/* create update job */
		this.m_UpdateJob = new UpdateImagesJob(this.m_EC2);
		// The job reports back through these callbacks instead of a return value.
		this.m_UpdateJob.addJobListener(new AbstractJob.Listener<Collection<ImageDescription>>() {

			/* Error occured in the update job.*/
			public void onError(final Throwable aException) {
				error(aException);
			}

			/* The images described successfully. */
			public void onSuccess(final Collection<ImageDescription> aData) {
				// The job calls back off the UI thread. SWT widgets may only be touched on the
				// display thread, hence syncExec.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The collection itself becomes the viewer input. imageRegistered and
						// imageDeregistered later change it in place.
						ImageBrowserView.this.m_Viewer.setInput(aData);
						// Clears the progress message shown while describing.
						clear();
					}
				});
			}
		});

		// Must run after the viewer and update job exist, since the actions take both. It must
		// also come before the menu and toolbar, which add these actions.
		makeActions();
		MenuManager menu = createMenu();

		/* context menu and extension is expected to be contributed */
		this.m_Viewer.getControl().setMenu(menu.createContextMenu(this.m_Viewer.getControl()));
		// Registering lets other plug-ins contribute items at the "additions" separator.
		getSite().registerContextMenu(menu, this.m_Viewer);

		/* add image filter menu */
		getViewSite().getActionBars().getMenuManager().add(new FilterMenu());

		/* add image toolbar */
		getViewSite().getActionBars().getToolBarManager().add(this.m_RegisterImageAction);
		getViewSite().getActionBars().getToolBarManager().add(this.m_RefreshAction);
		
		/* add refresh/update job as listener for the service */
		this.m_EC2.addServiceListener(this.m_RefreshAction);
		
		/* listen for updates to images */
		this.m_EC2.getImageService().addImageListener(this);
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose() {
		// Stops image events from reaching the viewer once the view is disposed.
		this.m_EC2.getImageService().removeImageListener(this);
		this.m_EC2.removeServiceListener(this.m_RefreshAction);
		super.dispose();
	}

	/**
	 * Helper, creating the popup menu.
	 * 
	 * @return instance of {@link MenuManager} representing the context menu 
	 */
	private MenuManager createMenu() {
		MenuManager menu = new MenuManager();
		// The menu is emptied before each showing and rebuilt by the listener; without this, items
		// would pile up on every open.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			/* Adds the defined actions. */
			public void menuAboutToShow(final IMenuManager aManager) {
				aManager.add(ImageBrowserView.this.m_LaunchInstanceAction);
				aManager.add(new Separator());
				aManager.add(ImageBrowserView.this.m_ReRegisterImageAction);
				aManager.add(ImageBrowserView.this.m_UnregisterImageAction);
				aManager.add(new Separator());
				aManager.add(ImageBrowserView.this.m_PropertiesAction);
				// Named group where contributions registered via registerContextMenu are inserted.
				aManager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		return menu;
	}

	/**
	 * Creation of the actions
	 */
	private void makeActions() {
		/* properties action */
		this.m_PropertiesAction = new PropertyDialogAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), this.m_Viewer);
		/* launch action for instances */
		this.m_LaunchInstanceAction = new LaunchInstanceAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), this.m_Viewer, this.m_EC2);
		/* register image action */
		this.m_RegisterImageAction = new RegisterImageAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), this.m_EC2);
		/* unregister image action */
		this.m_UnregisterImageAction = new UnregisterImageAction(this.m_Viewer, this.m_EC2);
		/* re-register image action*/
		this.m_ReRegisterImageAction = new ReRegisterImageAction(this.m_Viewer, this.m_EC2);
		/* refresh action */
		this.m_RefreshAction = new RefreshAction(this.m_UpdateJob);
	}

	/**
	 * Called when the service becomes available.
	 */
	public void onServiceAvailable(final AWSService aService) {
		/* update the images */
		this.m_UpdateJob.schedule();
		/* inform user that update takes place */
		message(Messages.view_progress_describing);
	}

	/* (non-Javadoc)
	 * @see com.talleno.studio.aws.EC2ImageListener#imageRegistered(com.xerox.amazonws.ec2.ImageDescription)
	 */
	public void imageRegistered(final ImageDescription aImage) {
		// Expects input already set by the update job; the collection and the table are updated
		// together so a later refresh shows the same content.
		Collection<ImageDescription> input = (Collection<ImageDescription>) this.m_Viewer.getInput();
		input.add(aImage);
		this.m_Viewer.add(aImage);
	}

	/* (non-Javadoc)
	 * @see com.talleno.studio.aws.EC2ImageListener#imageDeregistered(com.xerox.amazonws.ec2.ImageDescription)
	 */
	public void imageDeregistered(final ImageDescription aImage) {
		Collection<ImageDescription> input = (Collection<ImageDescription>) this.m_Viewer.getInput();
		// input.remove uses ImageDescription's own equals, whereas the viewer's remove matches by
		// image id through the comparer.
		input.remove(aImage);
		this.m_Viewer.remove(aImage);
	}
}
