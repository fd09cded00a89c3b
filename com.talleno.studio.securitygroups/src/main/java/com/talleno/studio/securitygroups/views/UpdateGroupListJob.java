/*
 * Background job that fetches every security group from the service and loads them, wrapped, into
 * the combo viewer. run makes the remote call off the display thread, then posts the viewer update
 * through Display.asyncExec, where the previous selection is kept or the first group is chosen
 * before listeners hear of success. A failed describe call notifies listeners of the error
 * instead, and the viewer is left unchanged.
 */
package com.talleno.studio.securitygroups.views;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ui.AbstractJob;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.GroupDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

public class UpdateGroupListJob extends AbstractJob<Object>
{

	private ComboViewer m_Viewer;
	private AWSService m_EC2;

	public UpdateGroupListJob(AWSService aEC2, ComboViewer aViewer)
	{
		super("Update groups");
		m_EC2 = aEC2;
		m_Viewer = aViewer;
	}

	@Override
	protected IStatus run(IProgressMonitor aMonitor)
	{
		try
		{
			final List<GroupDescription> groups = m_EC2.getSecurityService().describeSecurityGroups(false);

			// Viewer changes must happen on the display thread; asyncExec queues them, so success
			// is reported after the viewer is updated, not when run returns.
			Display.getDefault().asyncExec(new Runnable()
			{
				@SuppressWarnings("synthetic-access")
				@Override
				public void run()
				{
					// Read before setInput replaces the elements; because wrappers compare by
					// name, a selected group that is still present is selected again after the
					// reload.
					ISelection selection = m_Viewer.getSelection();
					m_Viewer.setInput(wrap(groups));
					// With no groups nothing is selected, but success is still reported.
					if (groups.size() > 0)
					{
						if (selection.isEmpty())
						{
							m_Viewer.setSelection(new StructuredSelection(m_Viewer.getElementAt(0)));
						}
						else
						{
							m_Viewer.setSelection(selection);
						}
					}

					fireOnSuccess(null);
				}
			});
		}
		catch (EC2Exception aEx)
		{
			fireOnError(aEx);
		}
		// OK is returned even after an EC2Exception, because the error is delivered through
		// fireOnError rather than the job status.
		return Status.OK_STATUS;
	}

	/**
	 *	Wrap the given descriptions in objects that can be used in the viewer.
	 *
	 * @param aInput	the descriptions to wrap
	 * @return the wrapped descriptions
	 */
	public Collection<GroupDescriptionWrapper> wrap(Collection<GroupDescription> aInput)
	{
		ArrayList<GroupDescriptionWrapper> result = new ArrayList<GroupDescriptionWrapper>(aInput.size());
		for (GroupDescription gd : aInput)
		{
			result.add(new GroupDescriptionWrapper(gd));
		}
		return result;
	}

}
