/*
 * Builds the security page of the launch dialog: a key pair combo wrapped in a KeyPairSelector, a
 * check box for a public address, and a group holding two security group lists with add and remove
 * buttons between them. All widgets are placed with FormLayout attachments, each row hanging from
 * the label above it, and are exposed through protected fields. Nothing in this class registers
 * listeners on the widgets or fills the lists, so moving items between the lists is left to
 * subclasses.
 */
package com.talleno.studio.amibrowser.launch;

import com.talleno.studio.amibrowser.ImageBrowserPlugin;
import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.ui.KeyPairSelector;
import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * 
 * A composite used for the security launch page.
 * 
 */
public abstract class SecurityPageComposite extends AbstractComposite {
    /**
     * Icons for the add and remove buttons, created once when the class loads and shared by every
     * instance of the composite.
     */
    private static final Image ADD_GROUP =
            ImageBrowserPlugin
                    .getImageDescriptor("/icons/actions/add_security_group.png").createImage(); //$NON-NLS-1$
    private static final Image REMOVE_GROUP =
            ImageBrowserPlugin
                    .getImageDescriptor(
                            "/icons/actions/remove_security_group.png").createImage(); //$NON-NLS-1$

    /**
     * Protected so that subclasses can fill the viewers, wire the buttons and read the chosen key
     * pair and check box state.
     */
    protected KeyPairSelector m_KeyPair;
    protected ListViewer m_AvailableGroups;
    protected ListViewer m_SelectedGroups;
    protected Button m_AddButton;
    protected Button m_RemoveButton;
    protected Button m_PublicAddress;

    /**
     * Creates the composite.
     * 
     * @param aParent
     *            the parent composite
     */
    SecurityPageComposite(final Composite aParent) {
        super(aParent, SWT.NONE);

        this.setLayout(new FormLayout());

        // Each label fixes its row's top and a width of labelWidth, so the controls to its right
        // start at the same x position in every row.
        final Label lbl_KeyPair = new Label(this, SWT.NONE);
        lbl_KeyPair.setText(Messages.launch_dialog_security_keypair_label);
        lbl_KeyPair.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        fd.top = new FormAttachment(0, verticalMargin);
        fd.width = labelWidth;

        final Combo cb_KeyPair = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        m_KeyPair = new KeyPairSelector(cb_KeyPair);
        cb_KeyPair.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(lbl_KeyPair, horizontalMargin, SWT.RIGHT);
        // The combo is centered vertically on its label and stretched to the right margin, so it
        // widens with the dialog.
        fd.top = new FormAttachment(lbl_KeyPair, 0, SWT.CENTER);
        fd.right = new FormAttachment(100, -horizontalMargin);

        final Label lbl_PublicNetwork = new Label(this, SWT.NONE);
        lbl_PublicNetwork
                .setText(Messages.launch_dialog_security_publicnet_label);
        lbl_PublicNetwork.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        // The public-address row hangs verticalMargin below the key pair label, not below the
        // combo.
        fd.top = new FormAttachment(lbl_KeyPair, verticalMargin, SWT.BOTTOM);
        fd.width = labelWidth;

        final Button btn_PublicNetwork = m_PublicAddress =
                new Button(this, SWT.CHECK);
        btn_PublicNetwork.setLayoutData(fd = new FormData());
        fd.left =
                new FormAttachment(lbl_PublicNetwork, horizontalMargin,
                        SWT.RIGHT);
        fd.top = new FormAttachment(lbl_PublicNetwork, 0, SWT.CENTER);
        fd.right = new FormAttachment(100, -horizontalMargin);

        final Group grp_SecurityGroups = new Group(this, SWT.NONE);
        grp_SecurityGroups.setLayout(new FormLayout());
        grp_SecurityGroups
                .setText(Messages.launch_dialog_security_groups_label);
        grp_SecurityGroups.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        fd.right = new FormAttachment(100, -horizontalMargin);
        // The group starts verticalSpacing below the public network label, and its bottom is
        // pinned to the composite's bottom, so the group and the lists inside it take all
        // remaining height.
        fd.top =
                new FormAttachment(lbl_PublicNetwork, verticalSpacing,
                        SWT.BOTTOM);
        fd.bottom = new FormAttachment(100, -verticalMargin);

        final List lst_AvailableGroups =
                new List(grp_SecurityGroups, SWT.BORDER);
        m_AvailableGroups = new ListViewer(lst_AvailableGroups);
        lst_AvailableGroups.setLayoutData(fd = new FormData());
        // Available groups fill the left 40 percent of the group's width and its full height; in a
        // group 500 pixels wide the list spans pixels 0 to 200.
        fd.left = fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(40, 0);

        final List lst_SelectedGroups =
                new List(grp_SecurityGroups, SWT.BORDER);
        m_SelectedGroups = new ListViewer(lst_SelectedGroups);
        lst_SelectedGroups.setLayoutData(fd = new FormData());
        fd.top = new FormAttachment(0, 0);
        fd.bottom = fd.right = new FormAttachment(100, 0);
        // Selected groups take the right 40 percent, from 60 to 100, which leaves the middle fifth
        // (pixels 200 to 300 in the 500-pixel example) for the buttons.
        fd.left = new FormAttachment(60, 0);

        final Button btn_AddGroup = m_AddButton = new Button(grp_SecurityGroups, SWT.PUSH);
        btn_AddGroup.setImage(ADD_GROUP);
        btn_AddGroup.setLayoutData(fd = new FormData());
        fd.top = new FormAttachment(0, 0);
        // The button spans the gap between the lists with 5 pixels on each side, so its width
        // follows the group's width.
        fd.left =
                new FormAttachment(lst_AvailableGroups, 5, SWT.RIGHT);
        fd.right =
                new FormAttachment(lst_SelectedGroups, -5, SWT.LEFT);

        final Button btn_RemoveGroup = m_RemoveButton = new Button(grp_SecurityGroups, SWT.PUSH);
        btn_RemoveGroup.setImage(REMOVE_GROUP);
        btn_RemoveGroup.setLayoutData(fd = new FormData());
        // Sits 5 pixels below the add button and uses the same side attachments, so both buttons
        // have equal width.
        fd.top = new FormAttachment(btn_AddGroup, 5, SWT.BOTTOM);
        fd.left =
                new FormAttachment(lst_AvailableGroups, 5, SWT.RIGHT);
        fd.right =
                new FormAttachment(lst_SelectedGroups, -5, SWT.LEFT);
    }
}
