/*
 * Callbacks that pass the KeyPairInfo of a key pair when it is created or deleted.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.KeyPairInfo;

public interface EC2KeypairListener {
	
	void keyPairCreated(KeyPairInfo aKey);
	
	void keyPairDeleted(KeyPairInfo aKey);

}
