/*
 * Wraps an EC2 group description for viewers so that wrappers compare and hash by group name
 * alone, letting the view find, remove or reselect a group through a freshly built wrapper.
 */
package com.talleno.studio.securitygroups.views;

import com.xerox.amazonws.ec2.GroupDescription;

public class GroupDescriptionWrapper
{
	private GroupDescription m_Description;

	public GroupDescriptionWrapper(GroupDescription aDescription)
	{
		m_Description = aDescription;
	}

	public GroupDescription getDescription()
	{
		return m_Description;
	}

	@Override
	public boolean equals(Object aOther)
	{
		if (!(aOther instanceof GroupDescriptionWrapper))
		{
			return false;
		}

		GroupDescriptionWrapper other = (GroupDescriptionWrapper) aOther;
		return other.m_Description.getName().equals(m_Description.getName());
	}

	@Override
	public int hashCode()
	{
		return m_Description.getName().hashCode();
	}

}
