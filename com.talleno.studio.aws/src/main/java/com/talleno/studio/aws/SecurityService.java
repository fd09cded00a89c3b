/*
 * Declares listing, creation and deletion of EC2 security groups, and granting or revoking their
 * access rules, with listener registration.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.GroupDescription;

import java.util.List;

public interface SecurityService {

	List<GroupDescription> describeSecurityGroups(boolean aUseCache)
			throws EC2Exception;

	void addSecurityGroupListener(EC2SecurityGroupListener aListener);

	void removeSecurityGroupListener(EC2SecurityGroupListener aListener);

	void createSecurityGroup(String aName, String aDescription)
			throws EC2Exception;

	void deleteSecurityGroup(GroupDescription aGroup) throws EC2Exception;

	/**
	 * This overload grants access to members of another group, named together with its owner's
	 * account id.
	 */
	void authorizeSecurityGroup(String aGroupName, String aSourceGroupName,
			String aSourceGroupOwnerId) throws EC2Exception;

	/**
	 * This overload grants a protocol and port range from a CIDR block, for example tcp from port
	 * 22 to 22.
	 */
	void authorizeSecurityGroup(String aGroupName, String aIpProtocol,
			int aFromPort, int aToPort, String aCidrIp) throws EC2Exception;

	/**
	 * The two revoke overloads take the same arguments as the two authorize forms, in the same
	 * order.
	 */
	void revokeSecurityGroup(String aGroupName, String aSourceGroupName,
			String aSourceOwnerId) throws EC2Exception;

	void revokeSecurityGroup(String aGroupName, String aIpProtocol,
			int aFromPort, int aToPort, String aCidrIp) throws EC2Exception;
}
