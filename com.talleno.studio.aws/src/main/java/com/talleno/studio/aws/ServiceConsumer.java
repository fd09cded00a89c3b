package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.Jec2;

/**
 * Implemented by classes that get the EC2 and S3 services handed in.
 */
public interface ServiceConsumer {

	/**
	 * The S3 client is the jets3t type, not this package's S3Service, hence the full name.
	 */
	void setServices(Jec2 aEc2, org.jets3t.service.S3Service aS3);
}
