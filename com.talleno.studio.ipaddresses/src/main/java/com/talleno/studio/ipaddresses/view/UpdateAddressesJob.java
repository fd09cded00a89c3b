/*
 * Background job that fetches the address list from the address service and hands it to its
 * listeners, reporting EC2 failures through the error callback instead.
 */
package com.talleno.studio.ipaddresses.view;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ipaddresses.Messages;
import com.talleno.studio.ui.AbstractJob;
import com.xerox.amazonws.ec2.AddressInfo;
import com.xerox.amazonws.ec2.EC2Exception;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UpdateAddressesJob extends AbstractJob<Collection<AddressInfo>> {

	private AWSService m_EC2;

	public UpdateAddressesJob(AWSService aEC2) {
        super(Messages.update_addresses_job_name);
        m_EC2 = aEC2;
    }
    
	@Override
	protected IStatus run(IProgressMonitor aMonitor) {
        try {
        	fireOnSuccess(m_EC2.getAddressService().describeAddresses());
    	} catch (EC2Exception aEx) {
    		fireOnError(aEx);
    	}
    	// The status stays OK even after a failure; the error reaches listeners only through
    	// fireOnError.
    	return Status.OK_STATUS;
    }
}
