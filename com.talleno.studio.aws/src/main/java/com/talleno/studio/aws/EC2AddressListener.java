/*
 * Callbacks for public IP allocation, release, association and disassociation, each passing the
 * IP.
 */
package com.talleno.studio.aws;

public interface EC2AddressListener {
	
	void onAddressAllocated(String aPublicIp);
	
	void onAddressReleases(String aPublicIp);
	
	void onAddressAssociated(String aInstanceId, String aPublicIp);
	
	void onAddressDisassociated(String aPublicIp);

}
