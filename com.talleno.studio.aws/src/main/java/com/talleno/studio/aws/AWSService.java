/*
 * Declares the single access point for the EC2, S3, EBS and SimpleDB service objects, for
 * availability listeners and for a credential check.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.sdb.SimpleDB;

public interface AWSService {

	String getAccessKey();
	
	String getSecretKey();
	
	AddressService getAddressService();

	InstanceService getInstanceService();

	SecurityService getSecurityService();

	ImageService getImageService();

	KeyService getKeyService();

	S3Service getS3Service();

	EBSService getEBSService();

	SimpleDB getSDB();
	
	void addServiceListener(AWSServiceListener aListener);

	void removeServiceListener(AWSServiceListener aListener);

	boolean isServiceAvailable();

	/**
	 * Takes the key pair as arguments instead of reading getAccessKey and getSecretKey, so any
	 * pair can be tried on its own; a failure comes back as EC2Exception.
	 */
	void testConnection(final String aAccessKey, final String aSecretKey)
			throws EC2Exception;
}
