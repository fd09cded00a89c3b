/*
 * Manages EC2 security groups through the Jec2 client from the base service, caching the last full
 * listing and notifying listeners of created, deleted and modified groups. Every change method and
 * setServices clears the cache. Creation and each ingress change refetch the affected group by
 * name and pass that fresh description to listeners, while deletion passes the caller's own
 * description. Notifications are queued on the SWT display thread, one runnable per listener.
 */
package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.EC2SecurityGroupListener;
import com.talleno.studio.aws.SecurityService;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.GroupDescription;
import com.xerox.amazonws.ec2.Jec2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jets3t.service.S3Service;

public class SecurityServiceImpl extends AbstractEC2Service implements
		SecurityService {
	private ArrayList<EC2SecurityGroupListener> m_SecurityGroupListeners = new ArrayList<EC2SecurityGroupListener>();
	/**
	 * Null means nothing is cached; describeSecurityGroups hands out this same list until a change
	 * clears it.
	 */
	private List<GroupDescription> m_SecurityGroups;
	
	public void addSecurityGroupListener(EC2SecurityGroupListener aListener) {
		m_SecurityGroupListeners.add(aListener);
	}

	public void removeSecurityGroupListener(EC2SecurityGroupListener aListener) {
		m_SecurityGroupListeners.remove(aListener);
	}
	
	public List<GroupDescription> describeSecurityGroups(boolean aUseCache) throws EC2Exception
	{
		if (m_SecurityGroups == null || !aUseCache)
		{
			// An empty name array lists every group.
			m_SecurityGroups = getJEC2().describeSecurityGroups(new String[0]);
		}
		return m_SecurityGroups;
	}

	@Override
	public void setServices(Jec2 aJEC2, S3Service aS3)
	{
		super.setServices(aJEC2, aS3);
		m_SecurityGroups = null;
	}

	public void createSecurityGroup(String aName, String aDescription) throws EC2Exception
	{
		getJEC2().createSecurityGroup(aName, aDescription);
		m_SecurityGroups = null;
		// The lookup asks the client directly, so it does not refill the cache; get(0) takes the
		// group returned for aName.
		fireSecurityGroupCreated(getJEC2().describeSecurityGroups(new String[] { aName }).get(0));
	}

	public void deleteSecurityGroup(final GroupDescription aGroup) throws EC2Exception
	{
		getJEC2().deleteSecurityGroup(aGroup.getName());
		m_SecurityGroups = null;
		// The remote group is already gone, so listeners receive the description the caller passed
		// in.
		fireSecurityGroupDeleted(aGroup);
	}

	/**
	 * This form grants access to members of another group, identified by that group's name and its
	 * owner account id.
	 */
	public void authorizeSecurityGroup(String aGroupName, String aOtherGroupName, String aOwnerId) throws EC2Exception
	{
		getJEC2().authorizeSecurityGroupIngress(aGroupName, aOtherGroupName, aOwnerId);
		// Ingress changes clear the cache too, so the next cached read has the new rules.
		m_SecurityGroups = null;
		fireSecurityGroupModified(getJEC2().describeSecurityGroups(new String[] { aGroupName }).get(0));
	}

	public void authorizeSecurityGroup(String aGroupName, String aProtocol, int aFrom, int aTo, String aCIDR) throws EC2Exception
	{
		getJEC2().authorizeSecurityGroupIngress(aGroupName, aProtocol, aFrom, aTo, aCIDR);
		m_SecurityGroups = null;
		fireSecurityGroupModified(getJEC2().describeSecurityGroups(new String[] { aGroupName }).get(0));
	}

	/**
	 * Revokes a group-to-group grant, undoing the matching authorizeSecurityGroup form.
	 */
	public void revokeSecurityGroup(String aGroupName, String aOtherGroupName, String aOwnerId) throws EC2Exception
	{
		getJEC2().revokeSecurityGroupIngress(aGroupName, aOtherGroupName, aOwnerId);
		m_SecurityGroups = null;
		fireSecurityGroupModified(getJEC2().describeSecurityGroups(new String[] { aGroupName }).get(0));
	}

	public void revokeSecurityGroup(String aGroupName, String aProtocol, int aFrom, int aTo, String aCIDR) throws EC2Exception
	{
		getJEC2().revokeSecurityGroupIngress(aGroupName, aProtocol, aFrom, aTo, aCIDR);
		m_SecurityGroups = null;
		fireSecurityGroupModified(getJEC2().describeSecurityGroups(new String[] { aGroupName }).get(0));
	}

	private void fireSecurityGroupCreated(final GroupDescription aGroup) {
		for (final EC2SecurityGroupListener listener : m_SecurityGroupListeners) {
			// asyncExec queues the call and returns at once, so listeners run later on the UI
			// thread, not inside the change method.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					listener.groupCreated(aGroup);
				}
			});
		}
	}
	
	private void fireSecurityGroupDeleted(final GroupDescription aGroup) {
		for (final EC2SecurityGroupListener listener : m_SecurityGroupListeners) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					listener.groupDeleted(aGroup);
				}
			});
		}
	}
	
	private void fireSecurityGroupModified(final GroupDescription aGroup) {
		for (final EC2SecurityGroupListener listener : m_SecurityGroupListeners) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					listener.groupModified(aGroup);
				}
			});
		}
	}
}
