/*
 * Turns each AddressInfo row of a JFace table into cell text: column 0 shows the public IP and
 * column 1 the instance id, with no images and no listener tracking.
 */
package com.talleno.studio.ipaddresses.view;

import com.xerox.amazonws.ec2.AddressInfo;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class AddressesLabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener aListener) {}

	@Override
	public void removeListener(ILabelProviderListener aListener) { }

	@Override
	public void dispose() { }

	@Override
	public boolean isLabelProperty(Object aElement, String aProperty) {
		return false;
	}

	@Override
	public Image getColumnImage(Object aElement, int aColumnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object aElement, int aColumnIndex) {
        // Every element must be an AddressInfo; any other type throws ClassCastException here.
        AddressInfo address = (AddressInfo) aElement;

		switch (aColumnIndex) {
			case 0: return address.getPublicIp();
			case 1: return address.getInstanceId();
		}

		// Any column index other than 0 or 1 falls through to this fixed placeholder.
		return "###";
	}
}
