/*
 * Lays out three labelled rows with form attachments: a size text with a unit label, an
 * availability-zone selector, and a snapshot combo. Each label sits at the left margin at the
 * inherited label width. Its input is attached to the label's right edge and centred vertically on
 * it. Rows stack by placing each label below the one before it. Both combos take their right edge
 * from the size field, so all three inputs end at the same x.
 */
package com.talleno.studio.ebs.internal.volumes.dialog;

import com.talleno.studio.aws.ui.AvailabilityZoneSelector;
import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateVolumeWizardPageControl extends AbstractComposite {
	private Text m_Size;
	private AvailabilityZoneSelector m_Zone;
	private ComboViewer m_Snapshot;

	protected CreateVolumeWizardPageControl(Composite aParent) {
		super(aParent, SWT.NULL);
		Label lbl_Size = new Label(this, SWT.NONE);
		lbl_Size.setText("Volume Size:");
		lbl_Size.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(0, verticalMargin);
		fd.width = labelWidth;

		// This field's width is the reference for the right edges of both combos below.
		Text txt_Size = m_Size = new Text(this, SWT.BORDER);
		txt_Size.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(lbl_Size, horizontalSpacing, SWT.RIGHT);
		fd.top = new FormAttachment(lbl_Size, 0, SWT.CENTER);
		fd.width = horizontalDLUsToPixels(90);

		Label lbl_SizeComment = new Label(this, SWT.NONE);
		lbl_SizeComment.setText("Gb");
		lbl_SizeComment.setLayoutData(fd = new FormData());
		lbl_SizeComment.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		fd.left = new FormAttachment(txt_Size, horizontalMargin, SWT.RIGHT);
		fd.top = new FormAttachment(txt_Size, 0, SWT.CENTER);

		Label lbl_Zone = new Label(this, SWT.NONE);
		lbl_Zone.setText("Availability Zone:");
		lbl_Zone.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		// Attached to the size label's bottom, not the text field's, with double the vertical
		// margin as the gap.
		fd.top = new FormAttachment(lbl_Size, verticalMargin * 2, SWT.BOTTOM);
		fd.width = labelWidth;

        ComboViewer cb_Zone = m_Zone = new AvailabilityZoneSelector(this, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		cb_Zone.getControl().setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(lbl_Zone, horizontalSpacing, SWT.RIGHT);
		fd.top = new FormAttachment(lbl_Zone, 0, SWT.CENTER);
		// Ends where the size text ends, instead of using its own width.
		fd.right = new FormAttachment(txt_Size, 0, SWT.RIGHT);

		Label lbl_Snapshot = new Label(this, SWT.NONE);
		lbl_Snapshot.setText("Snapshot:");
		lbl_Snapshot.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(lbl_Zone, verticalMargin * 2, SWT.BOTTOM);
		fd.width = labelWidth;

		ComboViewer cb_Snapshot = m_Snapshot = new ComboViewer(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		cb_Snapshot.getControl().setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(lbl_Snapshot, horizontalSpacing, SWT.RIGHT);
		// Chained to the zone combo, which is itself aligned to the size text, so all three inputs
		// share one right edge.
		fd.right = new FormAttachment(cb_Zone.getControl(), 0, SWT.RIGHT);
		fd.top = new FormAttachment(lbl_Snapshot, 0, SWT.CENTER);
	}

	/**
	 * The getters expose the raw widgets so the page can attach listeners, set input and read
	 * values.
	 */
	public Text getVolumeSize() {
		return m_Size;
	}

	public AvailabilityZoneSelector getZone() {
		return m_Zone;
	}

	public ComboViewer getSnapshot() {
		return m_Snapshot;
	}
}
