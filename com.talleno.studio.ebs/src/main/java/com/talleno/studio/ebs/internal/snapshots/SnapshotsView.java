/*
 * Workbench view that lists EBS snapshots in a five-column table. createBodyControl wires together
 * the viewer, a DescribeSnapshotsJob whose results are pushed into the table on the UI thread, a
 * toolbar refresh action, and a context menu holding the delete action. When the AWS service
 * becomes available, the view subscribes to EBS change events and starts the job. Snapshot change
 * events reschedule the job, and dispose removes both listeners.
 */
package com.talleno.studio.ebs.internal.snapshots;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EBSServiceListener;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.AbstractJob;
import com.talleno.studio.ui.actions.RefreshAction;
import com.xerox.amazonws.ec2.SnapshotInfo;

import java.util.Collection;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SnapshotsView extends AbstractCloudStudioView implements EBSServiceListener
{
	private AWSService m_AWS;
	private DescribeSnapshotsJob m_DescribeSnapshotsJob;
	private RefreshAction m_RefreshAction;
	private TableViewer m_Viewer;
	private DeleteSnapshotAction m_DeleteSnapshotAction;
	protected void createBodyControl(Composite aComposite)
	{
		m_AWS = AWSPlugin.getAWS();
		
		m_Viewer = new TableViewer(aComposite, SWT.FULL_SELECTION);
		configureTable(m_Viewer.getTable());
		m_Viewer.setContentProvider(new ArrayContentProvider());
		m_Viewer.setLabelProvider(new SnapshotsLabelProvider());
		// Compares snapshots by id, so a freshly fetched SnapshotInfo matches the row of the
		// earlier object with the same id. Other elements fall back to their own equals and
		// hashCode.
		m_Viewer.setComparer(new IElementComparer()
		{
			public boolean equals(Object aA, Object aB)
			{
				if (aA instanceof SnapshotInfo && aB instanceof SnapshotInfo)
				{
					SnapshotInfo ssi1 = (SnapshotInfo)aA;
					SnapshotInfo ssi2 = (SnapshotInfo)aB;
					return ssi1.getSnapshotId().equals(ssi2.getSnapshotId());
				}
				return aA.equals(aB);
			}
			public int hashCode(Object aElement)
			{
				if (aElement instanceof SnapshotInfo)
				{
					return ((SnapshotInfo)aElement).getSnapshotId().hashCode();
				}
				return aElement.hashCode();
			}
		});
		
		m_DescribeSnapshotsJob = new DescribeSnapshotsJob(m_AWS);
		m_DescribeSnapshotsJob.addJobListener(new AbstractJob.Listener<Collection<SnapshotInfo>>()
		{
			public void onError(Throwable aException)
			{
				error(aException);
			}
			public void onSuccess(final Collection<SnapshotInfo> aData)
			{
				// The job calls fireOnSuccess from its worker thread, so the table update is
				// posted to the display thread.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						clear();
						// JFace clears the content provider when the viewer is disposed, so this
						// skips setting input on a dead viewer if the posted runnable runs late.
						if (m_Viewer.getContentProvider() != null)
						{
							m_Viewer.setInput(aData);
						}
					}
				});
			}
		});
		
		// Must come after the job and viewer are created, because both actions are built from
		// them. It must also come before createMenu, which adds the delete action.
		makeActions();
		getViewSite().getActionBars().getToolBarManager().add(m_RefreshAction);
		
		MenuManager manager = createMenu();
		m_Viewer.getControl().setMenu(manager.createContextMenu(m_Viewer.getControl()));
		getSite().registerContextMenu(manager, m_Viewer);
		
		// Lets the refresh action receive AWS service events; the listener is removed again in
		// dispose.
		m_AWS.addServiceListener(m_RefreshAction);
	}
	public void dispose()
	{
		// Pairs with the registration made in onServiceAvailable.
		m_AWS.getEBSService().removeEBSServiceListener(this);
		m_AWS.removeServiceListener(m_RefreshAction);
		super.dispose();
	}
	private void makeActions()
	{
		m_RefreshAction = new RefreshAction(m_DescribeSnapshotsJob);
		m_DeleteSnapshotAction = new DeleteSnapshotAction(m_AWS, m_Viewer);
	}
	private MenuManager createMenu()
	{
		MenuManager menu = new MenuManager();
		menu.add(m_DeleteSnapshotAction);
		return menu;
	}
	private void configureTable(Table aTable)
	{
		aTable.setHeaderVisible(true);
		
		// The column order fixes the indexes that SnapshotsLabelProvider switches on.
		TableColumn id = new TableColumn(aTable, SWT.LEFT);
		id.setWidth(120);
		id.setText("Id");
		
		TableColumn volume = new TableColumn(aTable, SWT.LEFT);
		volume.setWidth(120);
		volume.setText("Volume");
		
		TableColumn status = new TableColumn(aTable, SWT.LEFT);
		status.setWidth(100);
		status.setText("Status");
		
		TableColumn start = new TableColumn(aTable, SWT.LEFT);
		start.setWidth(160);
		start.setText("Start time");
		
		TableColumn progress = new TableColumn(aTable, SWT.LEFT);
		progress.setWidth(100);
		progress.setText("Progress");
	}
	protected void onServiceAvailable(AWSService aService)
	{
		message("Describing Snapshots...");
		aService.getEBSService().addEBSServiceListener(this);
		m_DescribeSnapshotsJob.schedule();
	}
	public void setFocus()
	{
		m_Viewer.getControl().setFocus();
	}
	public void onSnapshotsChanged()
	{
		// Drops a pending run, such as the ten-second auto poll, so that one delayed run remains.
		// It then schedules a fresh describe two seconds out.
		if (m_DescribeSnapshotsJob.getState() == Job.WAITING)
		{
			m_DescribeSnapshotsJob.cancel();
		}
		m_DescribeSnapshotsJob.schedule(2000);
	}
	public void onVolumesChanged()
	{
		//Do nothing, only thinking about snapshots
	}
}
