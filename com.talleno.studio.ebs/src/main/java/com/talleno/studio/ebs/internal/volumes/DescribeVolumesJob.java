/*
 * Background job that fetches all volumes and passes them to fireOnSuccess. It schedules itself
 * again while any volume is in a state other than available or in-use, so it keeps polling until
 * every listed volume is in one of those two states.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.ui.AbstractJob;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.VolumeInfo;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DescribeVolumesJob extends AbstractJob<Collection<VolumeInfo>> {

	private AWSService m_Service;
	
	public DescribeVolumesJob( AWSService aService) {
		super("Describe volumes");
		m_Service = aService;
	}

	/** Auto refresh trigger time. */
	private static final long AUTO_DELAY = 10000;
	
	@Override
	protected IStatus run(IProgressMonitor aMonitor) {
        try {
        	Collection<VolumeInfo> volumes = m_Service.getEBSService().describeVolumes();
        	fireOnSuccess(volumes);

        	int count = 0;
            
            for (VolumeInfo vi : volumes) {
            	if (vi.getStatus().equals(EBSService.AVAILABLE) || vi.getStatus().equals(EBSService.IN_USE)) {
            		count++;
            	}
            }
        	// Example: of three volumes, two are available and one is in another state, so count
        	// is 2 and the job runs again after 10000 ms. An empty list gives 0 equal to 0 and no
        	// rerun.
        	if (volumes.size() != count) {
        		schedule(AUTO_DELAY);
        	}
        } catch (EC2Exception aEx) {
        	// Errors go to fireOnError, so the job returns OK on both paths.
        	fireOnError(aEx);
        }

        return Status.OK_STATUS;
	}
}
