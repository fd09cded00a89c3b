/*
 * Shows a modal form asking for a CIDR range, a protocol and a from/to pair, and keeps OK disabled
 * until the input passes validation. createDialogArea builds the composite, binds the protocol
 * combo to the Protocol values and attaches the listeners. JFace then calls
 * createButtonsForButtonBar, which sets the first enabled state of OK. Each text edit or protocol
 * change reruns validateOK, which checks the CIDR and then checks the pair by the rules of the
 * selected protocol. okPressed copies the field values into fields that the getters read after the
 * dialog closes.
 */
package com.talleno.studio.securitygroups.cidrdialog;

import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CIDRPermissionDialog extends Dialog {
	/**
	 * The display name comes from toString, which the combo's LabelProvider shows; getCode gives
	 * the lowercase form.
	 */
	public enum Protocol {
		TCP("TCP", "tcp"), UDP("UDP", "udp"), ICMP("ICMP", "icmp");

		private String m_Name;

		private String m_Code;

		Protocol(String aName, String aCode) {
			m_Name = aName;
			m_Code = aCode;
		}

		@Override
		public String toString() {
			return m_Name;
		}

		public String getCode() {
			return m_Code;
		}
	}

	private CIDRPermissionComposite m_Composite;
	private ComboViewer m_ProtocolComboViewer;
	private Protocol m_Protocol;
	private String m_CIDR;
	/**
	 * These hold the port range for TCP and UDP, or the ICMP type and code for ICMP. Both stay 0,
	 * and m_CIDR stays null, unless OK was pressed.
	 */
	private int m_From;
	private int m_To;

	public CIDRPermissionDialog(IShellProvider aParentShell) {
		super(aParentShell);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 250);
	}

	@Override
	protected Control createDialogArea(Composite aParent) {
		m_Composite = new CIDRPermissionComposite(aParent);
		m_Composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Protocol select listener
		m_ProtocolComboViewer = new ComboViewer(m_Composite.getProtocolCombo());
		m_ProtocolComboViewer.setContentProvider(new ArrayContentProvider());
		m_ProtocolComboViewer.setLabelProvider(new LabelProvider());
		m_ProtocolComboViewer.setInput(Protocol.values());
		m_ProtocolComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent aEvent) {
				IStructuredSelection selection = (IStructuredSelection) aEvent.getSelection();
				if (!selection.isEmpty()) {
					m_Protocol = (Protocol) selection.getFirstElement();
					updateLabels(m_Protocol);
				}
			}
		});
		// Selecting TCP fires the listener above, so m_Protocol is set and the empty From and To
		// labels get their port text before the dialog shows.
		m_ProtocolComboViewer.setSelection(new StructuredSelection(Protocol.TCP));

		// CIDR default
		m_Composite.getCIDR().setText("0.0.0.0/0");

		// Validate dialog
		ModifyListener validateListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent aE) {
				getButton(IDialogConstants.OK_ID).setEnabled(validateOK());
			}
		};
		m_Composite.getCIDR().addModifyListener(validateListener);
		m_Composite.getFrom().addModifyListener(validateListener);
		m_Composite.getTo().addModifyListener(validateListener);
		m_ProtocolComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent aEvent) {
				getButton(IDialogConstants.OK_ID).setEnabled(validateOK());
			}
		});

		return m_Composite;
	}

	protected void updateLabels(Protocol aProtocol) {
		switch (aProtocol) {
		case TCP:
		case UDP:
			m_Composite.getFromLabel().setText("From port:");
			m_Composite.getToLabel().setText("To port:");
			break;
		case ICMP:
			m_Composite.getFromLabel().setText("ICMP Type:");
			m_Composite.getToLabel().setText("ICMP Code:");
			break;
		}
	}

	/**
	 * Both checks feed one flag. The protocol read here is the last one the combo reported, so the
	 * pair is judged by the rule of the current selection.
	 */
	protected boolean validateOK() {
		boolean valid = validateCIDR(m_Composite.getCIDR().getText());
		if (m_Protocol == Protocol.ICMP) {
			valid &= validateICMP(m_Composite.getFrom().getText(), m_Composite.getTo().getText());
		}
		else {
			valid &= validateTCPandUDP(m_Composite.getFrom().getText(), m_Composite.getTo().getText());
		}
		return valid;
	}

	/**
	 * Both ports must parse and lie within 0..65535, and from may not exceed to. For example, 80
	 * and 443 pass, 443 and 80 fail, and an empty field fails.
	 */
	private boolean validateTCPandUDP(String aFromPort, String aToPort) {
		int from;
		try {
			from = Integer.parseInt(aFromPort);
			if (from < 0 || from > 65535) {
				return false;
			}
			int to = Integer.parseInt(aToPort);
			if (to < 0 || to > 65535) {
				return false;
			}
			if (to < from) {
				return false;
			}
		}
		catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike ports, -1 is allowed and no order between type and code is required: -1 and -1 pass,
	 * while 8 and 256 fail.
	 */
	private boolean validateICMP(String aType, String aCode) {
		int type;
		try {
			type = Integer.parseInt(aType);
			if (type < -1 || type > 255) {
				return false;
			}
			int code = Integer.parseInt(aCode);
			if (code < -1 || code > 255) {
				return false;
			}
		}
		catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private boolean validateCIDR(String aText) {
		int slash = aText.indexOf('/');
		if (slash > 0) {
			String before = aText.substring(0, slash);
			String after = aText.substring(slash + 1);
			int count = 0;
			StringTokenizer st = new StringTokenizer(before, ".");
			while (st.hasMoreTokens()) {
				try {
					int part = Integer.parseInt(st.nextToken());
					if (part < 0 || part > 255) {
						return false;
					}
				}
				catch (NumberFormatException e) {
					return false;
				}
				count++;
			}
			if (count != 4) {
				return false;
			}

			try {
				int part = Integer.parseInt(after);
				if (part < 0 || part > 32) {
					return false;
				}
			}
			catch (NumberFormatException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void okPressed() {
		// Parsing does not throw here, because OK is enabled only while validateOK accepts the
		// current text of both fields.
		m_From = Integer.parseInt(m_Composite.getFrom().getText());
		m_To = Integer.parseInt(m_Composite.getTo().getText());
		m_CIDR = m_Composite.getCIDR().getText();

		super.okPressed();
	}

	@Override
	protected void configureShell(Shell aNewShell) {
		super.configureShell(aNewShell);
		aNewShell.setText("Add CIDR Permission");
	}

	@Override
	protected void createButtonsForButtonBar(Composite aParent) {
		super.createButtonsForButtonBar(aParent);
		getButton(IDialogConstants.OK_ID).setEnabled(validateOK());
	}

	public Protocol getProtocol() {
		return m_Protocol;
	}

	public int getFrom() {
		return m_From;
	}

	public int getTo() {
		return m_To;
	}

	public String getCIDR() {
		return m_CIDR;
	}
}
