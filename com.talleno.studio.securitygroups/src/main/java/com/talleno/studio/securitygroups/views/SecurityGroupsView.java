/*
 * Shows EC2 security groups in a combo and the permissions of the selected group in a table below
 * it. createBodyControl builds the widgets, viewers, actions and listeners, and choosing a group
 * feeds its permissions list to the table. When the AWS service becomes available, the update job
 * reloads every group in the background and reports back through clear() or error(). Create,
 * delete and modify callbacks from the security service keep the combo in step, and dispose
 * removes the two listeners registered at creation.
 */
package com.talleno.studio.securitygroups.views;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EC2SecurityGroupListener;
import com.talleno.studio.securitygroups.actions.AddCIDRPermissionAction;
import com.talleno.studio.securitygroups.actions.AddGroupPermissionAction;
import com.talleno.studio.securitygroups.actions.CreateSecurityGroupAction;
import com.talleno.studio.securitygroups.actions.DeletePermissionAction;
import com.talleno.studio.securitygroups.actions.DeleteSecurityGroupAction;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.AbstractJob;
import com.talleno.studio.ui.actions.RefreshAction;
import com.xerox.amazonws.ec2.GroupDescription;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;

public class SecurityGroupsView extends AbstractCloudStudioView implements EC2SecurityGroupListener
{
	private SecurityGroupsComposite m_Body;
	private AWSService m_EC2;
	private ComboViewer m_GroupsComboViewer;
	/**
	 * Shared by the service-available callback and the refresh action, so both reload the combo
	 * through the same job.
	 */
	private UpdateGroupListJob m_UpdateGroupsJob;
	private TableViewer m_PermissionsViewer;
	private AddGroupPermissionAction m_AddGroupPermission;
	private AddCIDRPermissionAction m_AddIPPermission;
	private DeletePermissionAction m_DeletePermission;
	private RefreshAction m_RefreshAction;

	@Override
	protected void createBodyControl(Composite aParent)
	{
		// Taken first because the job, the actions and both listener registrations below all use
		// this service.
		m_EC2 = AWSPlugin.getAWS();

		m_Body = new SecurityGroupsComposite(aParent);

		// The four columns are created here so that indices 0 to 3 in
		// PermissionsTableLabelProvider line up with Protocol, From, To and Source.
		new PermissionsTableColumns().createColumns(m_Body.getPermissionsTable());

		// Combo elements are GroupDescriptionWrappers, which the label provider casts to and which
		// compare by group name.
		m_GroupsComboViewer = new ComboViewer(m_Body.getGroupsCombo());
		m_GroupsComboViewer.setContentProvider(new ArrayContentProvider());
		m_GroupsComboViewer.setLabelProvider(new SecurityGroupsLabelProvider());
		m_GroupsComboViewer.setSorter(new SecurityGroupsSorter());

		m_PermissionsViewer = new TableViewer(m_Body.getPermissionsTable());
		// Input is a group's permissions list; each element is rendered as one row.
		m_PermissionsViewer.setContentProvider(new ArrayContentProvider());
		m_PermissionsViewer.setLabelProvider(new PermissionsTableLabelProvider());

		// The job must exist before makeActions runs, because the refresh action is built around
		// it.
		m_UpdateGroupsJob = new UpdateGroupListJob(m_EC2, m_GroupsComboViewer);
		// The listener lets the job report back to the view: a failed describe call goes to
		// error() and a completed reload to clear().
		m_UpdateGroupsJob.addJobListener(new AbstractJob.Listener<Object>()
		{
			@Override
			public void onError(Throwable aException)
			{
				error(aException);
			}

			@Override
			public void onSuccess(Object aData)
			{
				clear();
			}
		});

		// Must run before the toolbar is filled, since m_RefreshAction is still null until
		// makeActions assigns it.
		makeActions();
		getViewSite().getActionBars().getToolBarManager()
				.add(new CreateSecurityGroupAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), m_EC2));
		getViewSite().getActionBars().getToolBarManager()
				.add(new DeleteSecurityGroupAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), m_GroupsComboViewer, m_EC2));
		getViewSite().getActionBars().getToolBarManager().add(m_RefreshAction);

		// The refresh action is registered as a service listener here and removed again in
		// dispose.
		m_EC2.addServiceListener(m_RefreshAction);

		// Subscribes this view to groupCreated, groupDeleted and groupModified.
		m_EC2.getSecurityService().addSecurityGroupListener(this);

		m_GroupsComboViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent aEvent)
			{
				IStructuredSelection selection = (IStructuredSelection) aEvent.getSelection();
				// An empty selection leaves the table showing the previous group's permissions.
				if (!selection.isEmpty())
				{
					GroupDescription group = ((GroupDescriptionWrapper) selection.getFirstElement()).getDescription();
					m_PermissionsViewer.setInput(group.getPermissions());
				}
			}
		});

		MenuManager manager = createMenu();
		m_PermissionsViewer.getControl().setMenu(manager.createContextMenu(m_PermissionsViewer.getControl()));
		// Registering the manager with the site lets other contributions place entries at the
		// MB_ADDITIONS separator.
		getSite().registerContextMenu(manager, m_PermissionsViewer);
	}

	/**
	 *	Create a menu for right clicking on a permission.
	 *
	 * @return the manager of the new menu.
	 */
	private MenuManager createMenu()
	{
		MenuManager manager = new MenuManager();
		// With remove-all-when-shown the menu is emptied before each opening and rebuilt by the
		// listener, so the same action instances are re-added every time.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener()
		{
			@Override
			public void menuAboutToShow(IMenuManager aManager)
			{
				MenuManager addMenu = new MenuManager("Add");
				addMenu.add(m_AddIPPermission);
				addMenu.add(m_AddGroupPermission);
				aManager.add(addMenu);

				aManager.add(new Separator());
				aManager.add(m_DeletePermission);
				aManager.add(new Separator());
				aManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});

		return manager;
	}

	/**
	 *	Make the actions for the context menu and the refresh action
	 */
	private void makeActions()
	{
		// Each permission action gets the workbench window, the combo viewer and the service; the
		// delete action also gets the permissions viewer.
		m_AddGroupPermission = new AddGroupPermissionAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), m_GroupsComboViewer, m_EC2);
		m_AddIPPermission = new AddCIDRPermissionAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), m_GroupsComboViewer, m_EC2);
		m_DeletePermission = new DeletePermissionAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), m_GroupsComboViewer, m_PermissionsViewer, m_EC2);
		// Depends on m_UpdateGroupsJob, which is why createBodyControl creates the job before
		// calling this method.
		m_RefreshAction = new RefreshAction(m_UpdateGroupsJob);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose()
	{
		// Both listeners are removed so the service no longer calls back into this disposed view.
		super.dispose();
		m_EC2.getSecurityService().removeSecurityGroupListener(this);
		m_EC2.removeServiceListener(m_RefreshAction);
	}

	@Override
	public void setFocus()
	{
		m_Body.getGroupsCombo().setFocus();
	}

	@Override
	public void onServiceAvailable(AWSService aService)
	{
		// Runs each time the service reports itself available; the message is shown before the job
		// is queued, and the job's success listener calls clear() once the combo is reloaded.
		message("Describing Security Groups...");
		m_UpdateGroupsJob.schedule();
	}

	@Override
	public void groupCreated(GroupDescription aGroup)
	{
		// Selecting the new group fires the selection listener, which loads its permissions into
		// the table.
		GroupDescriptionWrapper gd = new GroupDescriptionWrapper(aGroup);
		m_GroupsComboViewer.add(gd);
		m_GroupsComboViewer.setSelection(new StructuredSelection(gd));
	}

	@Override
	public void groupDeleted(GroupDescription aGroup)
	{
		// A fresh wrapper finds the existing entry because wrappers compare by group name.
		m_GroupsComboViewer.remove(new GroupDescriptionWrapper(aGroup));
		// getElementAt returns null when no groups remain, so nothing is selected then; otherwise
		// the first entry becomes selected.
		Object element = m_GroupsComboViewer.getElementAt(0);
		if (element != null)
		{
			m_GroupsComboViewer.setSelection(new StructuredSelection(element));
		}
	}

	@Override
	public void groupModified(GroupDescription aGroup)
	{
		GroupDescriptionWrapper wrapper = new GroupDescriptionWrapper(aGroup);
		// Remove then add swaps the old wrapper, matched by name, for one holding the updated
		// description; reselecting it then refreshes the permissions table.
		m_GroupsComboViewer.remove(wrapper);
		m_GroupsComboViewer.add(wrapper);
		m_GroupsComboViewer.setSelection(new StructuredSelection(wrapper));

	}

}
