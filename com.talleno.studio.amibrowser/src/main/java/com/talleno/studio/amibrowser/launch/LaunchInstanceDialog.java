/*
 * Modal dialog that edits an InstanceStartConfiguration across three tabs (general, security and
 * user data) and returns an edited copy. open(InstanceStartConfiguration) creates the widgets, a
 * step that also fetches key pairs and security groups from the AWS service. It then copies the
 * configuration into the pages and shows the dialog. Pressing Launch runs okPressed, which builds
 * a new configuration from the pages before the widgets are disposed; cancelling returns null, and
 * the passed configuration is never modified.
 */
package com.talleno.studio.amibrowser.launch;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.InstanceStartConfiguration;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.GroupDescription;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LaunchInstanceDialog extends Dialog {

    /**
     * Alias of OK_ID, so the Launch button goes through the standard okPressed path and open()
     * returns this value on launch.
     */
    private static final int LAUNCH_ID = IDialogConstants.OK_ID;

    private AWSService m_EC2;
    private SecurityPage m_SecurityPage;
    private GeneralPage m_GeneralPage;
    /**
     * Names of every security group fetched while the dialog area is built; modelToTarget hands
     * them to the security page.
     */
    private List<String> m_AvailableGroups;
    private UserDataPage m_UserDataPage;
    /**
     * Kept so that targetToModel can copy over the image ID, which the general page shows but
     * cannot edit.
     */
    private InstanceStartConfiguration m_OriginalConfiguration;
    /**
     * Set only by okPressed, so it stays null unless Launch is pressed.
     */
    private InstanceStartConfiguration m_NewConfiguration;
    
    
    public LaunchInstanceDialog(AWSService aEC2, Shell aParentShell) {
        super(aParentShell);
        m_EC2 = aEC2;
    }
    
    
    @Override
    protected Point getInitialSize() {
        // A fixed starting size in pixels, used regardless of the content's preferred size.
        return new Point(600, 400);
    }
    
    
    @Override
    protected void createButtonsForButtonBar(Composite aParent) {
        // Passing true makes Launch the default button of the shell.
        createButton(aParent, LAUNCH_ID, Messages.launch_dialog_launch_button_text, true);
        createButton(aParent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    
    @Override
    protected void configureShell(Shell aNewShell) {
        super.configureShell(aNewShell);
        aNewShell.setText(Messages.launch_dialog_title);
    }

    
    @Override
    protected Control createDialogArea(Composite aParent) {
        // The parent background is copied to the folder and to its selected tab so that the tabs
        // match the dialog.
        CTabFolder folder = new CTabFolder(aParent, SWT.TOP);
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));
        folder.setBackground(aParent.getBackground());
        folder.setSelectionBackground(aParent.getBackground());

        CTabItem general = new CTabItem(folder, SWT.NONE);
        general.setControl(m_GeneralPage = new GeneralPage(folder));
        general.setText(Messages.launch_dialog_tab_general);
        
        CTabItem security = new CTabItem(folder, SWT.NONE);
        security.setControl(m_SecurityPage = new SecurityPage(folder));
        security.setText(Messages.launch_dialog_tab_security);

        CTabItem userData = new CTabItem(folder, SWT.NONE);
        userData.setControl(m_UserDataPage = new UserDataPage(folder));
        userData.setText(Messages.launch_dialog_tab_userdata);
        
        // Runs after the pages exist but before open() fills them. The group names must be ready
        // by then, because modelToTarget passes them to the security page.
        try {
            ArrayList<String> keyPairs = new ArrayList<String>();
            for(KeyPairInfo kpi : m_EC2.getKeyService().describeKeyPairs(true)) {
                keyPairs.add(kpi.getKeyName());
            }

            m_AvailableGroups = new ArrayList<String>();
            for(GroupDescription group : m_EC2.getSecurityService().describeSecurityGroups(true)) {
                m_AvailableGroups.add(group.getName());
            }
        } catch (EC2Exception aEx) {
            CloudStudioUIPlugin.showErrorDialog(Messages.launch_dialog_error_dialog_title, aEx);
            throw new RuntimeException(aEx);
        }
        
        return folder;
    }

    /**
     * Opens this dialog, and returns the new InstanceStartConfiguration object if the user
     * pressed the Launch button, else null if cancelled.
     * 
     * @param aConfiguration the starting point.
     * @return the new configuration unless cancelled.
     */
    public InstanceStartConfiguration open(InstanceStartConfiguration aConfiguration) {
        m_OriginalConfiguration = aConfiguration;
        // create() must come before modelToTarget, because the pages and m_AvailableGroups only
        // exist once createDialogArea has run; the later open() reuses this shell instead of
        // building another.
        create();
        modelToTarget(aConfiguration);
        int rc = open();
        // Any other return code, such as Cancel or closing the window, yields null.
        if (rc == LAUNCH_ID) {
            return m_NewConfiguration;
        } else {
            return null;
        }
    }
    
    
    @Override
    protected void okPressed() {
        // Must run before super.okPressed(), which closes the dialog and disposes the widgets that
        // the pages read from.
        m_NewConfiguration = targetToModel(m_OriginalConfiguration);
        super.okPressed();
    }

    
    private InstanceStartConfiguration targetToModel(InstanceStartConfiguration aOriginal) {
        InstanceStartConfiguration configuration = new InstanceStartConfiguration();
        
        // The image ID comes from the original because the general page has no getter for it.
        // Every other value is read from the pages into a new object, so the original is left as
        // it was.
        configuration.setImageId(aOriginal.getImageId());
        configuration.setKernelId(m_GeneralPage.getKernelId());
        configuration.setRamdiskId(m_GeneralPage.getRamdiskId());
        configuration.setInstanceType(m_GeneralPage.getInstanceType());
        configuration.setAvailabilityZone(m_GeneralPage.getAvailabilityZone());
        configuration.setMinimumInstances(m_GeneralPage.getMinimumInstances());
        configuration.setMaximumInstances(m_GeneralPage.getMaximumInstances());
        configuration.setKeypairName(m_SecurityPage.getKeyPairName());
        configuration.setPublicNetworkAddress(m_SecurityPage.isPublicNetworkAddress());
        configuration.setSecurityGroups(m_SecurityPage.getSelectedSecurityGroups());
        configuration.setUserData(m_UserDataPage.getUserData());
        
        return configuration;
    }
    
    
    private void modelToTarget(InstanceStartConfiguration aConfiguration) {
        m_GeneralPage.setImageId(aConfiguration.getImageId());
        m_GeneralPage.setKernelId(aConfiguration.getKernelId());
        m_GeneralPage.setRamdiskId(aConfiguration.getRamdiskId());
        m_GeneralPage.setInstanceType(aConfiguration.getInstanceType());
        m_GeneralPage.setAvailabilityZone(aConfiguration.getAvailabilityZone());
        // The minimum is set before the maximum; GeneralPage's spinner listeners may adjust the
        // other spinner so that the pair stays ordered.
        m_GeneralPage.setMinimumInstances(aConfiguration.getMinimumInstances());
        m_GeneralPage.setMaximumInstances(aConfiguration.getMaximumInstances());

        m_SecurityPage.setKeyPairName(aConfiguration.getKeypairName());
        // Uses the group list fetched in createDialogArea, so this call must run after create().
        m_SecurityPage.setGroups(m_AvailableGroups, aConfiguration.getSecurityGroups());
        m_SecurityPage.setPublicNetworkAddress(aConfiguration.isPublicNetworkAddress());
        
        m_UserDataPage.setUserData(aConfiguration.getUserData());
    }
}
