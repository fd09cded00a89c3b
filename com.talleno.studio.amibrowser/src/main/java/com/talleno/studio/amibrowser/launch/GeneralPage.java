/*
 * Adds behaviour to the general tab of the launch dialog on top of the widgets its parent class
 * lays out. Listeners on the two instance-count spinners keep the minimum at or below the maximum.
 * The two lookup buttons open an image picker whose chosen ID is written into the kernel or
 * ramdisk field. LaunchInstanceDialog pushes a configuration in through the setters before the
 * dialog opens and reads it back through the getters when Launch is pressed; null IDs are shown as
 * empty text and read back trimmed.
 */
package com.talleno.studio.amibrowser.launch;

import com.talleno.studio.amibrowser.imagelookup.ImageLookupDialog;
import com.talleno.studio.aws.ImageType;
import com.xerox.amazonws.ec2.InstanceType;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class GeneralPage extends GeneralPageComposite {

    ///////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS                                                                      //
    ///////////////////////////////////////////////////////////////////////////////////////
    
    // Invoked by LauchInstanceDialog to create the composite.
    GeneralPage(Composite aParent) {
        super(aParent);
        
        // Used to ensure that the minimum and maximum are within range of
        // each other.
        m_MinimumInstances.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent aEvent) {
                adjustMaximum();
            }
        });
        
        // The mirror rule: lowering the maximum below the minimum drags the minimum down, so with
        // the minimum at 5 a maximum of 2 leaves both at 2.
        m_MaximumInstances.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent aEvent) {
                adjustMinimum();
            }
        });
        
        // Handle displaying the kernel lookup dialog.
        m_LookupKernelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent aE) {
                ImageLookupDialog dialog = new ImageLookupDialog(
                        ImageType.AKI, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                if (dialog.open() == Window.OK) {
                    m_KernelId.setText(dialog.getDescription().getImageId());
                }
            }
        });
        
        // Handle displaying the ARI lookup dialog.
        m_LookupARIButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent aE) {
                ImageLookupDialog dialog = new ImageLookupDialog(
                        ImageType.ARI, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                if (dialog.open() == Window.OK) {
                    m_RamdiskId.setText(dialog.getDescription().getImageId());
                }
            }
        });
    }

    
    ///////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS                                                                   //
    ///////////////////////////////////////////////////////////////////////////////////////

    private void adjustMinimum() {
        // Called after the maximum spinner changes; it only ever lowers the minimum and never
        // touches the maximum.
        if (m_MinimumInstances.getSelection() > m_MaximumInstances.getSelection()) {
            m_MinimumInstances.setSelection(m_MaximumInstances.getSelection());
        }
    }


    private void adjustMaximum() {
        // Called after the minimum spinner changes; it only ever raises the maximum.
        if (m_MaximumInstances.getSelection() < m_MinimumInstances.getSelection()) {
            m_MaximumInstances.setSelection(m_MinimumInstances.getSelection());
        }
    }

    
    ///////////////////////////////////////////////////////////////////////////////////////
    // PACKAGE ACCESS METHODS                                                            //
    ///////////////////////////////////////////////////////////////////////////////////////
    
    public void setImageId(String aImageId) {
        // The parent class makes this field non-editable, so this setter is the only way it gets a
        // value, and no getter reads it back.
        m_ImageId.setText(aImageId);
    }
    
    
    public InstanceType getInstanceType() {
        return m_InstanceType.getInstanceType();
    }
    
    
    public void setInstanceType(InstanceType aType) {
        m_InstanceType.setInstanceType(aType);
    }
    
    
    public int getMinimumInstances() {
        return m_MinimumInstances.getSelection();
    }
    
    
    public void setMinimumInstances(int aInstances) {
        m_MinimumInstances.setSelection(aInstances);
    }
    
    
    public int getMaximumInstances() {
        return m_MaximumInstances.getSelection();
    }
    
    
    public void setMaximumInstances(int aInstances) {
        m_MaximumInstances.setSelection(aInstances);
    }
    
    
    public String getRamdiskId() {
        // Surrounding whitespace is removed, so a field holding only spaces reads back as an empty
        // string rather than null.
        return m_RamdiskId.getText().trim();
    }
    
    
    public void setRamdiskId(String aId) {
        // SWT Text rejects a null string, so a missing ID is shown as an empty field.
        if (aId != null) {
            m_RamdiskId.setText(aId);
        } else {
            m_RamdiskId.setText("");  //$NON-NLS-1$
        }
    }
    
    
    public String getKernelId() {
        return m_KernelId.getText().trim();
    }
    
    
    public void setKernelId(String aId) {
        if (aId != null) {
            m_KernelId.setText(aId);
        } else {
            m_KernelId.setText(""); //$NON-NLS-1$
        }
    }


    public void setAvailabilityZone(String aZone) {
        if (aZone != null) {
            m_AvailabilityZone.setZoneByName(aZone);
        } else {
            m_AvailabilityZone.setZoneByName(null);
        }
    }
    
    
    public String getAvailabilityZone() {
        return m_AvailabilityZone.getZoneAsName();
    }

}
