/*
 * Supplies the cell text of the permissions table, one IpPermission per row, with columns in the
 * order protocol, from, to, source. It shows no images, keeps no listeners and reports no label
 * property as affecting labels.
 */
package com.talleno.studio.securitygroups.views;

import com.xerox.amazonws.ec2.GroupDescription;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class PermissionsTableLabelProvider implements ITableLabelProvider
{

	@Override
	public Image getColumnImage(Object aElement, int aColumnIndex)
	{
		return null;
	}

	@Override
	public String getColumnText(Object aElement, int aColumnIndex)
	{
		// Each row element must be an IpPermission, since the permissions viewer is fed a group's
		// permissions list; anything else fails this cast.
		GroupDescription.IpPermission permission = (GroupDescription.IpPermission) aElement;
		switch (aColumnIndex)
		{
			case 0:
				return permission.getProtocol();
			case 1:
				return "" + permission.getFromPort();
			case 2:
				return "" + permission.getToPort();
			case 3:
				// Source shows only the first IP range; if the permission has none, the first
				// pair's two parts are joined by a colon, and with neither an empty cell is shown.
				List<String> cidr = permission.getIpRanges();
				if (cidr.size() > 0)
				{
					return cidr.get(0);
				}

				List<String[]> uids = permission.getUidGroupPairs();
				if (uids.size() > 0)
				{
					String[] pair = uids.get(0);
					return pair[0] + ":" + pair[1];
				}

				return "";
			default:
				break;
		}

		// Any column index other than 0 to 3 falls through to this placeholder text.
		return "##";
	}

	@Override
	public void addListener(ILabelProviderListener aListener)
	{
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public boolean isLabelProperty(Object aElement, String aProperty)
	{
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener aListener)
	{
	}

}
