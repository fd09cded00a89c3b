/*
 * Callbacks for instance start and termination; each receives a list, because one start or
 * terminate call can cover several instances.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.ReservationDescription.Instance;
import com.xerox.amazonws.ec2.TerminatingInstanceDescription;

import java.util.List;

public interface EC2InstanceListener {
	
	void instanceStarted(List<Instance> aInstances);
	
	void instanceTerminated(List<TerminatingInstanceDescription> aInstances);

}
