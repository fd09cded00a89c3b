/*
 * Callbacks that pass a GroupDescription when a security group is created, deleted or modified.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.GroupDescription;

public interface EC2SecurityGroupListener {

	void groupCreated(GroupDescription aGroup);
	
	void groupDeleted(GroupDescription aGroup);
	
	void groupModified(GroupDescription aGroup);
}
