/*
 * Declares EC2 public IP operations: allocate, release, associate with an instance, disassociate
 * and list, with listener registration.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.AddressInfo;
import com.xerox.amazonws.ec2.EC2Exception;

import java.util.List;

public interface AddressService {

	void addAddressListener(EC2AddressListener aListener);
	
	void removeAddressListener(EC2AddressListener aListener);
	
	void allocateAddress() throws EC2Exception;
	
	void releaseAddress(String aPublicIp) throws EC2Exception;
	
	/**
	 * The instance id comes first and the public IP second.
	 */
	void associateAddress(String aInstanceId, String aPublicIp) throws EC2Exception;
	
	void disassociateAddress(String aPublicIp) throws EC2Exception;
	
	List<AddressInfo> describeAddresses() throws EC2Exception;
}
