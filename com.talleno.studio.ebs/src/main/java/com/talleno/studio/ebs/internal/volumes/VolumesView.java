/*
 * Workbench view that lists EBS volumes in a table and hosts the volume commands.
 * createBodyControl builds the viewer, a DescribeVolumesJob whose success listener swaps the table
 * input on the UI thread, and the actions. It then wires the toolbar, context menu and service
 * listeners. When the service becomes available the job is scheduled and the view subscribes to
 * EBS changes. Volume change notices reschedule the job, and dispose removes the listeners the
 * view added.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EBSServiceListener;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.AbstractJob;
import com.talleno.studio.ui.actions.RefreshAction;
import com.xerox.amazonws.ec2.VolumeInfo;

import java.util.Collection;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class VolumesView extends AbstractCloudStudioView implements EBSServiceListener {
   
    private CreateSnapshotAction m_CreateSnapshotAction;

	private AWSService m_AWS;

	private DescribeVolumesJob m_DescribeJob;
    
	private RefreshAction m_RefreshAction;

	private TableViewer m_Viewer;

	private CreateVolumeAction m_CreateVolumeAction;

	private DeleteVolumeAction m_DeleteVolumeAction;

	private AttachVolumeAction m_AttachVolumeAction;

	private DetachVolumeAction m_DetachVolumeAction;

	/**
	 * Second detach action, built with force set; it shares the viewer with the normal one.
	 */
	private DetachVolumeAction m_ForceVolumeAction;

	@Override
	protected void createBodyControl( Composite aComposite) {
		m_AWS = AWSPlugin.getAWS();
		
		m_Viewer = new TableViewer(aComposite, SWT.FULL_SELECTION);

		configureTable(m_Viewer.getTable());

		m_Viewer.setContentProvider( new ArrayContentProvider());
		m_Viewer.setLabelProvider( new VolumesLabelProvider());
		// Elements are matched by volume id rather than identity. A selection taken before
		// setInput can then be restored against the VolumeInfo objects of a newer list that
		// describe the same volumes.
		m_Viewer.setComparer( new IElementComparer() {
			public boolean equals(Object aA, Object aB) {
				if (aA instanceof VolumeInfo && aB instanceof VolumeInfo) {
					VolumeInfo i1 = (VolumeInfo) aA;
					VolumeInfo i2 = (VolumeInfo) aB;
					return i1.getVolumeId().equals(i2.getVolumeId());
				} else {
					return aA.equals(aB);
				}
			}
			// hashCode follows the same id rule so it stays consistent with equals.
			public int hashCode(Object aElement) {
				if (aElement instanceof VolumeInfo) {
					return ((VolumeInfo) aElement).getVolumeId().hashCode();
				} else {
					return aElement.hashCode();
				}
			}
		});

		m_DescribeJob = new DescribeVolumesJob(m_AWS);
		m_DescribeJob.addJobListener( new AbstractJob.Listener<Collection<VolumeInfo>>() {
			public void onError(Throwable aException) {
				error(aException);
			}
			public void onSuccess(final Collection<VolumeInfo> aData) {
				// The job calls back from its worker thread, so the table update is posted to the
				// display thread.
				Display.getDefault().asyncExec( new Runnable() {
					public void run() {
						clear();
						if (m_Viewer.getContentProvider() != null) {
							// The old selection is captured before setInput and reapplied after,
							// relying on the id-based comparer to find the same volumes in the new
							// list.
							ISelection old = m_Viewer.getSelection();
							m_Viewer.setInput(aData);
							m_Viewer.setSelection(old);
						}
					}
				});
			}
		});
		// makeActions must follow creation of m_Viewer and m_DescribeJob, which the actions take
		// as arguments. It must also precede the toolbar and menu code that adds the action
		// fields.
		makeActions();
		IToolBarManager toolbar = getViewSite().getActionBars().getToolBarManager();

		toolbar.add(m_CreateVolumeAction);
		toolbar.add(m_RefreshAction);
		
		// register for notifications when the service is started/stopped
		m_AWS.addServiceListener(m_RefreshAction);
		m_AWS.addServiceListener(m_CreateVolumeAction);
		
		MenuManager manager = createMenu();
		m_Viewer.getControl().setMenu(manager.createContextMenu( m_Viewer.getControl()));
		getSite().registerContextMenu( manager, m_Viewer);
	}
	
	private void makeActions() {
		m_RefreshAction = new RefreshAction(m_DescribeJob);
		m_CreateVolumeAction = new CreateVolumeAction(m_AWS);
		m_DeleteVolumeAction = new DeleteVolumeAction(m_AWS, m_Viewer);
		m_AttachVolumeAction = new AttachVolumeAction(m_AWS, m_Viewer);
		m_DetachVolumeAction = new DetachVolumeAction(m_AWS, false, m_Viewer);
		m_ForceVolumeAction = new DetachVolumeAction(m_AWS, true, m_Viewer);
		m_CreateSnapshotAction = new CreateSnapshotAction(m_AWS, m_Viewer);
	}
	
	private MenuManager createMenu() {
		MenuManager menu = new MenuManager();
		
		menu.add( m_AttachVolumeAction);
		menu.add( m_DetachVolumeAction);
		menu.add( m_ForceVolumeAction);
		menu.add( new Separator());
		menu.add( m_CreateSnapshotAction);
		menu.add( new Separator());
		menu.add( m_DeleteVolumeAction);
		menu.add( new Separator());
		return menu;
	}

	@Override
	public void dispose() {
		// Removes the listeners added in createBodyControl and onServiceAvailable before the
		// parent disposes.
		m_AWS.removeServiceListener(m_RefreshAction);
		m_AWS.removeServiceListener(m_CreateVolumeAction);
		m_AWS.getEBSService().removeEBSServiceListener(this);
		super.dispose();
	}
	
	
	private void configureTable(Table aTable) {
		// Columns are created in the order the label provider's indices 0 to 6 expect; reordering
		// here without changing getColumnText would mislabel cells.
		aTable.setHeaderVisible(true);
		
		TableColumn status = new TableColumn(aTable, SWT.LEFT);
		status.setText("Status");
		status.setWidth(100);
		status.setMoveable(false);
		
		TableColumn id = new TableColumn(aTable, SWT.LEFT);
		id.setWidth(120);
		id.setMoveable(false);
		id.setText("Id");
		
		TableColumn snapshot = new TableColumn(aTable, SWT.LEFT);
		snapshot.setWidth(120);
		snapshot.setText("Snapshot");
		
		TableColumn instance = new TableColumn(aTable, SWT.LEFT);
		instance.setWidth(180);
		instance.setText("Attachment");
		
		TableColumn size = new TableColumn(aTable, SWT.LEFT);
		size.setWidth(100);
		size.setText("Size");

		TableColumn created = new TableColumn( aTable, SWT.LEFT);
		created.setWidth(160);
		created.setText("Created");
		
		TableColumn zone = new TableColumn(aTable, SWT.LEFT);
		zone.setWidth(100);
		zone.setText("Zone");

	}
	
	@Override
	protected void onServiceAvailable( AWSService aService) {
		// Each time the service becomes available the job is scheduled and this view subscribes to
		// EBS change notices, which drive onVolumesChanged.
		message("Describing Volumes...");
		m_DescribeJob.schedule();
		aService.getEBSService().addEBSServiceListener(this);
	}

	@Override
	public void setFocus() {
	}

	public void onVolumesChanged() {
		// drop a pending run before rescheduling
		if (m_DescribeJob.getState() == Job.WAITING) {
			m_DescribeJob.cancel();
		}
		// The describe run is scheduled 5000 ms after the change notice.
		m_DescribeJob.schedule( 5000);
	}
	
	/**
	 * Snapshot changes are ignored by this view.
	 */
	public void onSnapshotsChanged() {
	}
}
