/*
 * Holds the translated UI strings: NLS fills each public static String field from the bundle named
 * by BUNDLE_NAME when the class loads, matching field names to keys.
 */
package com.talleno.studio.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Each field below must match a bundle key exactly, case included, as in
     * initial_Wizard_credentials_page_title with its capital W.
     */
    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    public static String initial_wizard_window_title;
    public static String initial_Wizard_credentials_page_title;
    public static String initial_wizard_access_key_label;
    public static String initial_wizard_secret_access_key_label;
    public static String initial_wizard_account_number_label;
    public static String initial_wizard_test_connection_button_text;
    public static String initial_wizard_test_connection_dialog_title;
    public static String initial_wizard_test_connection_dialog_connection_ok;
    
    public static String message_no_ec2_configuration;
    
    public static String actions_refresh_text;
    public static String actions_refresh_tooltip;
    
    static {
        // initialize resource bundle
        initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
