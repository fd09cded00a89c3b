/*
 * Declares listing, starting, rebooting and terminating EC2 instances, plus listing availability
 * zones; a start is described by one InstanceStartConfiguration.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.AvailabilityZone;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import java.util.List;

public interface InstanceService {

	List<Instance> describeInstances() throws EC2Exception;

	/**
	 * Terminate and reboot take lists of instance id strings, so several instances are handled in
	 * one call.
	 */
	void terminateInstances(List<String> aInstanceIds) throws EC2Exception;

	void rebootInstances(List<String> aInstanceIds) throws EC2Exception;

	void startInstance(InstanceStartConfiguration aConfiguration)
			throws EC2Exception;

	void addInstanceListener(EC2InstanceListener aListener);

	void removeInstanceListener(EC2InstanceListener aListener);
	
	List<AvailabilityZone> describeAvailabilityZones() throws EC2Exception;
}
