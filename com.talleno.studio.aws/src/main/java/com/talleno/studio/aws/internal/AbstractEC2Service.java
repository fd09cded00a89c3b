package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.ServiceConsumer;
import com.xerox.amazonws.ec2.Jec2;

import org.jets3t.service.S3Service;

/**
 * Base class for all EC2 services
 * 
 * 
 */
public class AbstractEC2Service implements ServiceConsumer {

	private Jec2 m_EC2;

	private S3Service m_S3;

	/**
	 * @return the jEC2 instance
	 */
	protected Jec2 getJEC2() {

		return m_EC2;
	}

	/**
	 * Sets the EC2 and S3 instances
	 * 
	 * @param aJEC2 Jec2 instance
	 * @param aS3 S3 service instance
	 */
	public void setServices( Jec2 aJEC2, S3Service aS3 ) {

		// Both clients are replaced together. Until the first call, getJEC2 and getS3 return null.
		m_EC2 = aJEC2;
		m_S3 = aS3;
	}

	/**
	 * @return the aS3Service
	 */
	protected S3Service getS3() {

		return m_S3;
	}
}
