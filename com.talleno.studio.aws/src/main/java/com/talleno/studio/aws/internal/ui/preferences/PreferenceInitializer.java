/*
 * Sets the default values in the plugin preference store. Each of the three credential keys
 * defaults to an empty string, and the initial-wizard flag defaults to true.
 */
package com.talleno.studio.aws.internal.ui.preferences;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSPreferenceConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer
{
  public void initializeDefaultPreferences ()
  {
    IPreferenceStore ps = AWSPlugin.getDefault ().getPreferenceStore ();
    
    // With these defaults, lookups of the credential keys return a blank value instead of nothing
    // until the user saves one.
    ps.setDefault ( AWSPreferenceConstants.P_CREDENTIALS_ACCESS_KEY,        "" );
    ps.setDefault ( AWSPreferenceConstants.P_CREDENTIALS_SECRET_ACCESS_KEY, "" );
    ps.setDefault ( AWSPreferenceConstants.P_CREDENTIALS_ACCOUNT_NUMBER,    "" );
    
    // The flag reads true until some other code stores a different value.
    ps.setDefault ( AWSPreferenceConstants.P_SHOW_INITIAL_WIZARD,           true );
  }
}
