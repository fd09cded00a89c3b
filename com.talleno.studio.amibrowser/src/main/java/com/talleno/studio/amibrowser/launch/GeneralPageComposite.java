/*
 * Builds the widgets of the general launch tab and places them with a FormLayout, one labelled row
 * per setting, with no event handling of its own. Each label sits at the left margin with a fixed
 * width and hangs below the previous row's label. The row's control is vertically centred on that
 * label and starts one margin to its right. Text fields and combos stretch to the right margin,
 * except in the kernel and ramdisk rows, where they stop just left of a lookup button pinned to
 * the right edge. All the controls are protected fields, so a subclass can attach listeners and
 * read or write their values.
 */
package com.talleno.studio.amibrowser.launch;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.ui.AvailabilityZoneSelector;
import com.talleno.studio.aws.ui.InstanceTypeSelector;
import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract, with a package-private constructor, so it is only built through a subclass in this
 * package such as GeneralPage.
 */
abstract public class GeneralPageComposite extends AbstractComposite {

    ///////////////////////////////////////////////////////////////////////////////////////
    // FIELDS                                                                            //
    ///////////////////////////////////////////////////////////////////////////////////////

    protected Text m_ImageId;
    /**
     * Holds the ramdisk ID, which can be typed in or filled by GeneralPage from the ARI lookup
     * dialog.
     */
    protected Text m_RamdiskId;
    protected Text m_KernelId;
    /**
     * Wraps the instance-type combo created below; GeneralPage reads and writes the type through
     * this wrapper rather than through the combo.
     */
    protected InstanceTypeSelector m_InstanceType;
    protected AvailabilityZoneSelector m_AvailabilityZone;
    protected Spinner m_MinimumInstances;
    protected Spinner m_MaximumInstances;
    /**
     * GeneralPage uses this button to open the kernel image lookup; no listener is attached to it
     * here.
     */
    protected Button m_LookupKernelButton;
    protected Button m_LookupARIButton;

    
    ///////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS                                                                      //
    ///////////////////////////////////////////////////////////////////////////////////////
    
    GeneralPageComposite(Composite aParent) {
        // SWT.NONE gives the composite no border or other style bits; all placement comes from the
        // FormLayout set next.
        super(aParent, SWT.NONE);
        setLayout(new FormLayout());
        
        // Fixed width for the instance count spinners.
        int spinnerWidth = horizontalDLUsToPixels(10);
        
        Label lbl_Image = new Label(this, SWT.NONE);
        lbl_Image.setText(Messages.launch_dialog_general_image_label);
        FormData fd;
        // A single FormData variable is reused. Each control gets a fresh instance assigned
        // inline, and the following lines fill in that control's attachments before fd is
        // reassigned.
        lbl_Image.setLayoutData(fd = new FormData());
        // horizontalMargin, verticalMargin and labelWidth are not declared here and come from the
        // base class; a numerator of 0 attaches to the composite's left or top edge.
        fd.left = new FormAttachment(0, horizontalMargin);
        fd.top = new FormAttachment(0, verticalMargin);
        fd.width = labelWidth;
        
        Text txt_Image = m_ImageId = new Text(this, SWT.BORDER);
        txt_Image.setLayoutData(fd = new FormData());
        // Not editable, because the image ID is fixed by the caller through setImageId and is
        // never read back from this field.
        txt_Image.setEditable(false);
        fd.left = new FormAttachment(lbl_Image, horizontalMargin, SWT.RIGHT);
        // SWT.CENTER aligns the field's vertical centre with the label's centre rather than with
        // its top.
        fd.top = new FormAttachment(lbl_Image, 0, SWT.CENTER);
        // A numerator of 100 with a negative offset pins the right edge one margin in from the
        // composite's right side, so the field widens with the dialog.
        fd.right = new FormAttachment(100, -horizontalMargin);
        
        Label lbl_Kernel = new Label(this, SWT.NONE);
        lbl_Kernel.setText(Messages.launch_dialog_general_kernel_label);
        lbl_Kernel.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        // Each new row starts verticalSpacing below the bottom of the previous row's label, so the
        // rows stack in the order they are built.
        fd.top = new FormAttachment(lbl_Image, verticalSpacing, SWT.BOTTOM);
        fd.width = labelWidth;
        
        // The button is built before the text field so that the field's right edge can attach to
        // it. Under SWT's default tab order, which follows creation order, this also puts the
        // button before the field.
        Button btn_LookupKernel = m_LookupKernelButton = new Button(this, SWT.PUSH);
        btn_LookupKernel.setLayoutData(fd = new FormData());
        btn_LookupKernel.setText(Messages.launch_dialog_general_lookup_kernel_label);
        fd.top = new FormAttachment(lbl_Kernel, 0, SWT.CENTER);
        fd.right = new FormAttachment(100, -horizontalMargin);
        fd.width = horizontalDLUsToPixels(15);
        
        Text txt_AKI = m_KernelId = new Text(this, SWT.BORDER);
        txt_AKI.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(lbl_Kernel, horizontalMargin, SWT.RIGHT);
        fd.top = new FormAttachment(lbl_Kernel, 0, SWT.CENTER);
        // The field's right edge stops two dialog units left of the lookup button, leaving a small
        // gap between them.
        fd.right = new FormAttachment(btn_LookupKernel, -horizontalDLUsToPixels(2), SWT.LEFT);
        
        Label lbl_Ramdisk = new Label(this, SWT.NONE);
        lbl_Ramdisk.setText(Messages.launch_dialog_general_ramdisk_label);
        lbl_Ramdisk.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        fd.top = new FormAttachment(lbl_Kernel, verticalSpacing, SWT.BOTTOM);
        fd.width = labelWidth;
        
        Button btn_LookupRamdisk = m_LookupARIButton = new Button(this, SWT.PUSH);
        btn_LookupRamdisk.setLayoutData(fd = new FormData());
        btn_LookupRamdisk.setText(Messages.launch_dialog_general_lookup_ramdisk_label);
        fd.top = new FormAttachment(lbl_Ramdisk, 0, SWT.CENTER);
        fd.right = new FormAttachment(100, -horizontalMargin);
        fd.width = horizontalDLUsToPixels(15);
        
        Text txt_Ramdisk = m_RamdiskId = new Text(this, SWT.BORDER);
        txt_Ramdisk.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(lbl_Ramdisk, horizontalMargin, SWT.RIGHT);
        fd.top = new FormAttachment(lbl_Ramdisk, 0, SWT.CENTER);
        fd.right = new FormAttachment(btn_LookupRamdisk, -horizontalDLUsToPixels(2), SWT.LEFT);
        
        Label lbl_InstanceType = new Label(this, SWT.NONE);
        lbl_InstanceType.setText(Messages.launch_dialog_general_instancetype_label);
        lbl_InstanceType.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        fd.top = new FormAttachment(lbl_Ramdisk, verticalSpacing, SWT.BOTTOM);
        fd.width = labelWidth;
        
        // READ_ONLY stops free text entry, so only the listed instance types can be chosen.
        Combo cb_InstanceType = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        cb_InstanceType.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(lbl_InstanceType, horizontalMargin, SWT.RIGHT);
        fd.top = new FormAttachment(lbl_InstanceType, 0, SWT.CENTER);
        fd.right = new FormAttachment(100, -horizontalMargin);
        // The combo is wrapped after its layout data is set; the subclass talks to the selector
        // object, not to the combo.
        m_InstanceType = new InstanceTypeSelector(cb_InstanceType);
        
        Label lbl_MinimumInstances = new Label(this, SWT.NONE);
        lbl_MinimumInstances.setText(Messages.launch_dialog_general_mininstances_label);
        lbl_MinimumInstances.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        fd.top = new FormAttachment(lbl_InstanceType, verticalSpacing, SWT.BOTTOM);
        fd.width = labelWidth;
        
        // The count stays within 1..20. Not read-only: GTK 3 turns off the arrows of a read-only
        // spinner. GeneralPage keeps this value at or below the maximum.
        Spinner spn_MinimumInstances = m_MinimumInstances = new Spinner(this, SWT.NONE);
        spn_MinimumInstances.setMinimum(1);
        spn_MinimumInstances.setMaximum(20);
        spn_MinimumInstances.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(lbl_MinimumInstances, horizontalMargin, SWT.RIGHT);
        fd.top = new FormAttachment(lbl_MinimumInstances, 0, SWT.CENTER);
        fd.width = spinnerWidth;
        
        Label lbl_MaximumInstances = new Label(this, SWT.NONE);
        lbl_MaximumInstances.setText(Messages.launch_dialog_general_maxinstances_label);
        lbl_MaximumInstances.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        fd.top = new FormAttachment(lbl_MinimumInstances, verticalSpacing, SWT.BOTTOM);
        fd.width = labelWidth;
        
        // Uses the same 1..20 range as the minimum spinner, so either spinner can be clamped to
        // the other's value.
        Spinner spn_MaximumInstances = m_MaximumInstances = new Spinner(this, SWT.NONE);
        spn_MaximumInstances.setMinimum(1);
        spn_MaximumInstances.setMaximum(20);
        spn_MaximumInstances.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(lbl_MaximumInstances, horizontalMargin, SWT.RIGHT);
        fd.top = new FormAttachment(lbl_MaximumInstances, 0, SWT.CENTER);
        fd.width = spinnerWidth;
        
        Label lbl_AvailabilityZone = new Label(this, SWT.NONE);
        lbl_AvailabilityZone.setText(Messages.launch_dialog_general_availability_zone);
        lbl_AvailabilityZone.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(0, horizontalMargin);
        fd.top = new FormAttachment(lbl_MaximumInstances, verticalSpacing, SWT.BOTTOM);
        fd.width = labelWidth;
        
        // Also read-only; the zone is set and read through the AvailabilityZoneSelector wrapper
        // created below.
        Combo cb_AvailabilityZone = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        cb_AvailabilityZone.setLayoutData(fd = new FormData());
        fd.left = new FormAttachment(lbl_AvailabilityZone, horizontalMargin, SWT.RIGHT);
        fd.top = new FormAttachment(lbl_AvailabilityZone, 0, SWT.CENTER);
        fd.right = new FormAttachment(100, -horizontalMargin);
        m_AvailabilityZone = new AvailabilityZoneSelector(cb_AvailabilityZone);
    }

}
