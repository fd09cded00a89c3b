/*
 * Table label provider that renders each VolumeInfo as seven text columns, in the order of the
 * columns VolumesView creates. It supplies no images and keeps no listeners.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.xerox.amazonws.ec2.AttachmentInfo;
import com.xerox.amazonws.ec2.VolumeInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class VolumesLabelProvider implements ITableLabelProvider {
	/**
	 * One shared date-time formatter in the default style and locale, used for the Created column.
	 */
	private static final DateFormat s_Format = SimpleDateFormat.getDateTimeInstance();
	
	public VolumesLabelProvider() {
	}

	public void addListener(ILabelProviderListener aListener) {
		// nothing to do
	}

	public void dispose() {
		// nothing to do
	}

	public boolean isLabelProperty(Object aElement, String aProperty) {
		return false;
	}

	public void removeListener(ILabelProviderListener aListener) {
		// nothing to do
	}

	public Image getColumnImage(Object aElement, int aIdx) {
		return null;
	}

	public String getColumnText(Object aElement, int aIdx) {
		VolumeInfo volume = (VolumeInfo) aElement;
		switch (aIdx) {
			case 0: // STATUS
				return volume.getStatus().toUpperCase();
			case 1: // ID
				return volume.getVolumeId();
			case 2:
				return volume.getSnapshotId();
			case 3: {// ATTACHMENT
				// Only the first attachment is shown, as "instanceId (device)"; a volume with no
				// attachments shows an empty cell.
				Iterator i = volume.getAttachmentInfo().iterator();
				if (i.hasNext()) {
					AttachmentInfo ai = (AttachmentInfo) i.next();
					return ai.getInstanceId() + " (" + ai.getDevice() + ")";
				}
				return "";
			}
			case 4: // SIZE
				// Size is printed with a " G" suffix, so a size of 8 shows as "8 G".
				return volume.getSize() + " G";
			case 5:
				return s_Format.format( volume.getCreateTime().getTime());
			case 6: //ZONE
				return volume.getZone();
			default:
		}
		// Any column index outside 0 to 6 falls through to this placeholder.
		return "###";
	}
}
