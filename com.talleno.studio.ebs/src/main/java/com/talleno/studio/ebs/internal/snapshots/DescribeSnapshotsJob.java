/*
 * Background job that fetches all EBS snapshots and passes them to fireOnSuccess. It runs itself
 * again every ten seconds while any snapshot is not yet completed. A fetch failure goes to
 * fireOnError instead.
 */
package com.talleno.studio.ebs.internal.snapshots;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.ui.AbstractJob;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.SnapshotInfo;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DescribeSnapshotsJob extends AbstractJob<Collection<SnapshotInfo>>
{
	private static final long AUTO_DELAY = 10_000;
	private AWSService m_Service;
	public DescribeSnapshotsJob(AWSService aService)
	{
		super("Describing snapshots");
		m_Service = aService;
	}
	protected IStatus run(IProgressMonitor aMonitor)
	{
		try
		{
			Collection<SnapshotInfo> snapshots = m_Service.getEBSService().describeSnapshots();
			fireOnSuccess(snapshots);
			
			int count = 0;
			for (SnapshotInfo ssi : snapshots)
			{
				if (ssi.getStatus().equals(EBSService.SNAPSHOT_COMPLETED))
				{
					count++;
				}
			}
			// For example, 3 snapshots with 2 completed gives count 2, so the job reruns after
			// AUTO_DELAY. An empty list gives 0 == 0, which stops the polling.
			if (snapshots.size() != count)
			{
				schedule(AUTO_DELAY);
			}
		}
		catch (EC2Exception aEx)
		{
			fireOnError(aEx);
		}
		// Returns OK on both paths; errors are reported only through fireOnError.
		return Status.OK_STATUS;
	}
}
