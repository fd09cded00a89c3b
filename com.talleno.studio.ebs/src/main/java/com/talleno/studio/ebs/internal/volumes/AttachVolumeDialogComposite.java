/*
 * Lays out two labelled read-only combos, instance above device, using inherited form-layout
 * helpers and spacing values. The dialog fills and reads them through getInstance and getDevice.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AttachVolumeDialogComposite extends AbstractComposite
{
	private ComboViewer m_Instance;
	private ComboViewer m_Device;

	protected AttachVolumeDialogComposite(Composite aParent)
	{
		super(aParent);
		
		Label lbl_Instance = new Label(this, SWT.NONE);
		lbl_Instance.setText("Instance:");
		// fd is an inherited field that is reused for each control's FormData.
		lbl_Instance.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(0, verticalMargin);
		fd.width = labelWidth / 2;
		
		// Because the combo is read-only, its text can only be one of the listed entries.
		ComboViewer cb_Instance = m_Instance = new ComboViewer(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		cb_Instance.getControl().setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(lbl_Instance, horizontalSpacing, SWT.RIGHT);
		// Centred vertically on its label and stretched to the right margin.
		fd.top = new FormAttachment(lbl_Instance, 0, SWT.CENTER);
		fd.right = new FormAttachment(100, -horizontalMargin);
		
		Label lbl_Device = new Label(this, SWT.NONE);
		lbl_Device.setText("Device:");
		lbl_Device.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		// Placed below the instance label with twice the vertical spacing.
		fd.top = new FormAttachment(lbl_Instance, verticalSpacing * 2, SWT.BOTTOM);
		fd.width = labelWidth / 2;
		
		// Also read-only, so the device text read in okPressed is always one of the offered names.
		ComboViewer cb_Device = m_Device = new ComboViewer(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		cb_Device.getControl().setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(lbl_Device, horizontalSpacing, SWT.RIGHT);
		fd.top = new FormAttachment(lbl_Device, 0, SWT.CENTER);
		fd.right = new FormAttachment(100, -horizontalMargin);
	}
	public ComboViewer getInstance()
	{
		return m_Instance;
	}
	public ComboViewer getDevice()
	{
		return m_Device;
	}
}
