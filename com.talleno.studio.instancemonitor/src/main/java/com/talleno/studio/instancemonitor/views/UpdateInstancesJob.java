/*
 * Fetches the EC2 instance list in the background, hands it to the registered listeners and then
 * schedules itself again. The next run comes after 10 seconds while any instance is neither
 * running nor terminated, and otherwise after 60 seconds. After an EC2 error it retries in 10
 * seconds. When the service is unavailable it neither fetches nor reschedules, so it waits for an
 * outside reschedule call.
 */
package com.talleno.studio.instancemonitor.views;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ui.AbstractJob;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UpdateInstancesJob extends AbstractJob<Collection<Instance>>
{
    private static final int SHORT_DELAY = 10 * 1000;  // 10 seconds
    private static final int LONG_DELAY  = 60 * 1000;  // 60 seconds
    private static final int RETRY_DELAY = 10 * 1000;  // 10 seconds
    
    private AWSService       m_EC2;
    
    public UpdateInstancesJob(
        AWSService aEC2)
    {
        super("EC2 Instance list update"); //$NON-NLS-1$
        // As a system job, it does not appear in the normal progress display.
        setSystem(true);
        m_EC2 = aEC2;
    }

    @Override
    protected IStatus run(
        IProgressMonitor aMonitor)
    {
        try {
            if (m_EC2.isServiceAvailable()) {
                List<Instance> vInstances = m_EC2.getInstanceService().describeInstances();
                // A cancel during the describe call drops the result and stops the self-scheduling
                // loop. Both reschedule methods rely on this, since they cancel before they
                // schedule.
                if (!aMonitor.isCanceled()) {
                    fireOnSuccess(vInstances);
                    schedule(computeScheduleDelay(vInstances));
                }
            }
        }
        catch (EC2Exception aEx) {
            // Report the error but do not cancel the job
            fireOnError(aEx);
            if (!aMonitor.isCanceled()) {
                // Retry the request after RETRY_DELAY milliseconds
                schedule(RETRY_DELAY);
            }
        }
        // The job returns OK even after an error, because errors have already been reported
        // through fireOnError.
        return Status.OK_STATUS;
    }
    
    /**
     * Cancelling first replaces any pending delayed run with an immediate one.
     */
    public void reschedule()
    {
        cancel();
        schedule();
    }
    
    public void reschedule(
        int aDelay)
    {
        cancel();
        schedule(aDelay);
    }
    
    /**
     * Each state is compared as an exact lowercase string. For example, states "running" and
     * "pending" give 10 seconds, because "pending" is neither value. A list that is all running or
     * terminated, or an empty list, gives 60 seconds.
     */
    private int computeScheduleDelay(
        Collection<Instance> aInstances)
    {
        for (Instance vInstance : aInstances) {
            if (!vInstance.getState().equals("running")  //$NON-NLS-1$
            &&  !vInstance.getState().equals("terminated"))  { //$NON-NLS-1$
                return SHORT_DELAY;
            }
        }
        return LONG_DELAY;
    }
}
