/*
 * Shows a preference page in which the user edits three AWS credential strings: the access key,
 * the secret access key and the account number. The field editors load their values from, and save
 * them to, the plugin's preference store, which the constructor sets. On screen the secret is
 * masked. The account-number field accepts only digits, hyphens and spaces.
 */
package com.talleno.studio.aws.internal.ui.preferences;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSPreferenceConstants;
import com.talleno.studio.aws.ui.AccountNumberVerifyListener;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences page
 */
public class CredentialsPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
  public CredentialsPage ()
  {
    // GRID puts each editor's label and text box into aligned columns.
    super ( FieldEditorPreferencePage.GRID );
    
    // Set preference store
    setPreferenceStore ( AWSPlugin.getDefault ().getPreferenceStore () );
    
    // Set some informational text
    setDescription ( "Your AWS credentials" );
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
   */
  @Override
  public void createFieldEditors ()
  {
    addField ( new StringFieldEditor ( AWSPreferenceConstants.P_CREDENTIALS_ACCESS_KEY, "Access Key:", getFieldEditorParent () ) );
    
    StringFieldEditor secret = new StringFieldEditor ( AWSPreferenceConstants.P_CREDENTIALS_SECRET_ACCESS_KEY, "Secret Access Key:", getFieldEditorParent () );
    // The echo character only hides the secret on screen; the string saved to the preference store
    // is the plain text.
    secret.getTextControl ( getFieldEditorParent () ).setEchoChar ( '*' );
    addField ( secret );
    
    StringFieldEditor account = new StringFieldEditor ( AWSPreferenceConstants.P_CREDENTIALS_ACCOUNT_NUMBER, "Account Number:", getFieldEditorParent () );
    // The listener rejects a whole typed or pasted chunk if any character in it is not a digit,
    // hyphen or space; deletions have empty text and always pass.
    account.getTextControl ( getFieldEditorParent () ).addVerifyListener ( new AccountNumberVerifyListener () );
    addField ( account );
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init ( IWorkbench workbench )
  {
    // Nothing to do
  }
}
