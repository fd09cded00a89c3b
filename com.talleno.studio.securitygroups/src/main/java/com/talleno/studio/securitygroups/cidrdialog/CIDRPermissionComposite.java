/*
 * Builds the input form of the CIDR permission dialog as four rows, each a fixed-width label and a
 * field: CIDR text, protocol combo, from text and to text. Each label is attached below the
 * previous label, and each field is centred on its label and starts at the label's right edge. The
 * From and To labels are created without text. The dialog in the same package sets those labels
 * per protocol, reads the fields through the getters and attaches its listeners to them.
 */
package com.talleno.studio.securitygroups.cidrdialog;

import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CIDRPermissionComposite extends AbstractComposite {
	private Combo m_ProtocolCombo;
	private Label m_FromLabel;
	private Label m_ToLabel;
	private Text m_CIDR;
	private Text m_To;
	private Text m_From;

	/**
	 * Package-private, so only code in this package, such as the dialog, can build it. Every
	 * widget is created here, so the getters return non-null controls once construction ends.
	 */
	CIDRPermissionComposite(Composite aParent) {
		super(aParent, SWT.NONE);
		labelWidth = horizontalDLUsToPixels(60);

		/* CIDR Label. */
		Label lbl_CIDR = new Label(this, SWT.NONE);
		lbl_CIDR.setText("CIDR:");
		lbl_CIDR.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(0, verticalMargin);
		fd.width = labelWidth;

		/* CIDR. */
		Text txt_CIDR = m_CIDR = new Text(this, SWT.BORDER);
		txt_CIDR.setLayoutData(fd = new FormData());
		// The top is aligned to the label's centre so field and label share one row, and the right
		// edge is pinned to the right margin so the field grows with the dialog.
		fd.top = new FormAttachment(lbl_CIDR, 0, SWT.CENTER);
		fd.left = new FormAttachment(lbl_CIDR, 0, SWT.RIGHT);
		fd.right = new FormAttachment(100, -horizontalMargin);

		/* Protocol Label. */
		Label lbl_Protocol = new Label(this, SWT.NONE);
		lbl_Protocol.setText("Protocol:");
		lbl_Protocol.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(lbl_CIDR, verticalSpacing, SWT.BOTTOM);
		fd.width = labelWidth;

		/* Protocol. */
		Combo cb_Protocol = m_ProtocolCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		cb_Protocol.setLayoutData(fd = new FormData());
		fd.top = new FormAttachment(lbl_Protocol, 0, SWT.CENTER);
		// No right attachment is set, so the combo keeps its preferred width instead of stretching
		// like the text fields.
		fd.left = new FormAttachment(lbl_Protocol, 0, SWT.RIGHT);

		/* From Label. */
		Label lbl_From = m_FromLabel = new Label(this, SWT.NONE);
		lbl_From.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(lbl_Protocol, verticalSpacing, SWT.BOTTOM);
		fd.width = labelWidth;

		/* From. */
		Text txt_From = m_From = new Text(this, SWT.BORDER);
		txt_From.setLayoutData(fd = new FormData());
		fd.top = new FormAttachment(lbl_From, 0, SWT.CENTER);
		fd.left = new FormAttachment(lbl_From, 0, SWT.RIGHT);
		// Ends at 70 percent of the composite's width rather than at the right margin, so the port
		// or ICMP fields are shorter than the CIDR field.
		fd.right = new FormAttachment(70, 0);

		/* To Label. */
		Label lbl_To = m_ToLabel = new Label(this, SWT.NONE);
		lbl_To.setLayoutData(fd = new FormData());
		fd.left = new FormAttachment(0, horizontalMargin);
		fd.top = new FormAttachment(lbl_From, verticalSpacing, SWT.BOTTOM);
		fd.width = labelWidth;

		/* To. */
		Text txt_To = m_To = new Text(this, SWT.BORDER);
		txt_To.setLayoutData(fd = new FormData());
		fd.top = new FormAttachment(lbl_To, 0, SWT.CENTER);
		fd.left = new FormAttachment(lbl_To, 0, SWT.RIGHT);
		fd.right = new FormAttachment(70, 0);
	}

	public Combo getProtocolCombo() {
		return m_ProtocolCombo;
	}

	public Label getFromLabel() {
		return m_FromLabel;
	}

	public Label getToLabel() {
		return m_ToLabel;
	}

	public Text getCIDR() {
		return m_CIDR;
	}

	public Text getTo() {
		return m_To;
	}

	public Text getFrom() {
		return m_From;
	}

}
