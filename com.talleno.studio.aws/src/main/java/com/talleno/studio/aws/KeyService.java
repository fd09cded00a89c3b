/*
 * Declares listing, creation and deletion of EC2 key pairs with listener registration; creation
 * takes a name and returns the KeyPairInfo.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.util.List;

public interface KeyService {

	List<KeyPairInfo> describeKeyPairs(boolean aUseCache) throws EC2Exception;
	
	void addKeyPairListener(EC2KeypairListener aListener);
	
	void removeKeyPairListener(EC2KeypairListener aListener);
	
	KeyPairInfo createKeyPair(String aName) throws EC2Exception;
	
	void deleteKeyPair(KeyPairInfo aKeyInfo) throws EC2Exception;
}
