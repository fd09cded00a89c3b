/*
 * Carries the settings for one instance start: image, kernel, ramdisk, instance type, zone, key
 * pair, security groups, user data, public addressing and instance count bounds. Callers fill it
 * through the setters and hand it to InstanceService.startInstance, which reads it through the
 * getters. The class is Serializable and holds no logic beyond the null handling of the kernel and
 * ramdisk ids.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.InstanceType;

import java.io.Serializable;
import java.util.Collection;

/**
 * POJO acting as configuration for EC2 instance run. 
 */
public class InstanceStartConfiguration implements Serializable {

	/**
	 * Fixed serial version, so serialized forms stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	
	private String m_ImageId;
	private String m_RamdiskId;
	private String m_KernelId;
	private InstanceType m_InstanceType;
	private String m_AvailabilityZone;
	private String m_KeypairName;
	/**
	 * The setter stores the caller's collection by reference, so later changes to it show through
	 * here.
	 */
	private Collection<String> m_SecurityGroups;
	private String m_UserData;
	/**
	 * Starts false until set.
	 */
	private boolean m_PublicNetworkAddress;
	/**
	 * Both counts start at 0 until set, and nothing in this class ties the minimum to the maximum.
	 */
	private int m_MinimumInstances;
	private int m_MaximumInstances;

	public String getImageId() {
		return m_ImageId;
	}

	public void setImageId(String aId) {
		m_ImageId = aId;
	}

	public InstanceType getInstanceType() {
		return m_InstanceType;
	}

	public void setInstanceType(InstanceType aInstanceType) {
		m_InstanceType = aInstanceType;
	}

	public String getKeypairName() {
		return m_KeypairName;
	}

	public void setKeypairName(String aKeyName) {
		m_KeypairName = aKeyName;
	}

	public Collection<String> getSecurityGroups() {
		return m_SecurityGroups;
	}

	public void setSecurityGroups(Collection<String> aSecurityGroups) {
		m_SecurityGroups = aSecurityGroups;
	}

	public String getUserData() {
		return m_UserData;
	}

	public void setUserData(String aUserData) {
		m_UserData = aUserData;
	}

	public boolean isPublicNetworkAddress() {
		return m_PublicNetworkAddress;
	}

	public void setPublicNetworkAddress(boolean aPublic) {
		m_PublicNetworkAddress = aPublic;
	}

	public int getMinimumInstances() {
		return m_MinimumInstances;
	}

	public void setMinimumInstances(int aMinimumInstances) {
		m_MinimumInstances = aMinimumInstances;
	}

	public int getMaximumInstances() {
		return m_MaximumInstances;
	}

	public void setMaximumInstances(int aMaximumInstances) {
		m_MaximumInstances = aMaximumInstances;
	}

	public String getRamdiskId() {
		return m_RamdiskId;
	}

	public void setRamdiskId(String aId) {
		// Null becomes the empty string, so setRamdiskId(null) makes getRamdiskId() return "";
		// before any set call the getter still returns null.
		m_RamdiskId = aId != null ? aId : ""; //$NON-NLS-1$
	}

	public String getKernelId() {
		return m_KernelId;
	}

	public void setKernelId(String aId) {
		// Same null-to-empty mapping as the ramdisk id; the other setters store null as given.
		m_KernelId = aId != null ? aId : ""; //$NON-NLS-1$
	}

	public String getAvailabilityZone() {
		return this.m_AvailabilityZone;
	}

	public void setAvailabilityZone(String aAvailabilityZone) {
		this.m_AvailabilityZone = aAvailabilityZone;
	}
}
