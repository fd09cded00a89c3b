/*
 * Builds the combo text for a wrapped group from its name and, where it adds anything, its
 * description.
 */
package com.talleno.studio.securitygroups.views;

import com.xerox.amazonws.ec2.GroupDescription;

import org.eclipse.jface.viewers.LabelProvider;

public class SecurityGroupsLabelProvider extends LabelProvider
{
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object aElement)
	{
		GroupDescription gd = ((GroupDescriptionWrapper) aElement).getDescription();

		StringBuffer result = new StringBuffer(gd.getName());
		String description = gd.getDescription();
		// The description is appended only if it is non-null, non-empty and differs from the name;
		// "web" with "web servers" gives "web (web servers)", but "web" with "web" gives "web".
		if (description != null && description.length() > 0 && !description.equals(gd.getName()))
		{
			result.append(" (" + gd.getDescription() + ")");
		}
		return result.toString();
	}
}
