/*
 * Supplies the text for each column of the snapshots table, with one SnapshotInfo per row and no
 * images.
 */
package com.talleno.studio.ebs.internal.snapshots;

import com.xerox.amazonws.ec2.SnapshotInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class SnapshotsLabelProvider implements ITableLabelProvider
{
	private static final DateFormat s_Format = SimpleDateFormat.getDateTimeInstance();

	public Image getColumnImage(Object aElement, int aColumnIndex)
	{
		return null;
	}
	/**
	 * Column indexes must match the column order built in SnapshotsView: id, volume, status, start
	 * time, progress. Any other index shows ###.
	 */
	public String getColumnText(Object aElement, int aColumnIndex)
	{
		SnapshotInfo ssi = (SnapshotInfo)aElement;
		switch (aColumnIndex)
		{
			case 0:
				return ssi.getSnapshotId();
			case 1:
				return ssi.getVolumeId();
			case 2:
				// Upper-cased for display only; the status held by the SnapshotInfo is unchanged.
				return ssi.getStatus().toUpperCase();
			case 3:
				// Formatted with the JVM default locale's date-time style.
				return s_Format.format(ssi.getStartTime().getTime());
			case 4:
				return ssi.getProgress();
		}
		return "###";
	}
	public void addListener(ILabelProviderListener aListener)
	{
	}
	public void dispose()
	{
	}
	public boolean isLabelProperty(Object aElement, String aProperty)
	{
		return false;
	}
	public void removeListener(ILabelProviderListener aListener)
	{
	}
}
