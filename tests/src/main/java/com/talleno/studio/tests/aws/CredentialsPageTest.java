/*
 * Checks that credentials entered on the Credentials preference page reach the AWS service, and
 * that a service built after startup reads them from the store. The first test types into the
 * page's fields inside one ui call, stores them with Apply and Close, then polls until the
 * plugin's service reports the typed keys and is available. The second test writes the keys
 * straight into the preference store and builds a new AWSServiceImpl from them.
 */
package com.talleno.studio.tests.aws;

import static com.talleno.studio.tests.Support.ACCESS_KEY;
import static com.talleno.studio.tests.Support.SECRET_KEY;
import static com.talleno.studio.tests.Support.controls;
import static com.talleno.studio.tests.Support.find;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.internal.AWSServiceImpl;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Credentials preference page and the AWS service that reads what it stores.
 */
public class CredentialsPageTest
{
  @Test
  public void typedCredentialsReachTheService() throws Exception
  {
    String account = ui( () -> {
      // A null shell is passed, and blocking is turned off so open returns and the fields can be
      // filled in the same ui call.
      PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn( null, "com.talleno.studio.aws.preferences.credentials", null, null );
      dialog.setBlockOnOpen( false );
      dialog.open();
      // Field order: access key, secret key, account number.
      List<Text> fields = controls( (Composite) ( (IDialogPage) dialog.getSelectedPage() ).getControl(), Text.class );
      fields.get( 0 ).setText( ACCESS_KEY );
      fields.get( 1 ).setText( SECRET_KEY );
      fields.get( 2 ).setText( "" );
      fields.get( 2 ).setText( "1234-5678 9012" );
      // Inserting "x" must be refused, leaving "1234-5678 9012" unchanged.
      fields.get( 2 ).insert( "x" );
      String typed = fields.get( 2 ).getText();
      find( dialog.getShell(), "Apply and Close" ).notifyListeners( SWT.Selection, new Event() );
      return typed;
    } );
    assertEquals( "letters are refused, digits, dashes and spaces kept", "1234-5678 9012", account );

    IPreferenceStore store = ui( () -> AWSPlugin.getDefault().getPreferenceStore() );
    assertEquals( "1234-5678 9012", store.getString( "credentials_accountid" ) );
    // Polls because the service picks up the stored keys after the dialog closes, not within the
    // Apply and Close call.
    waitFor( "the service with the typed keys", () -> ACCESS_KEY.equals( AWSPlugin.getAWS().getAccessKey() )
        && SECRET_KEY.equals( AWSPlugin.getAWS().getSecretKey() ) && AWSPlugin.getAWS().isServiceAvailable() );
    // Normalizing drops the dashes and spaces: "1234-5678 9012" becomes "123456789012".
    assertEquals( "123456789012", AWSPlugin.normalizeAccountNumber( store.getString( "credentials_accountid" ) ) );
  }

  @Test
  public void storedCredentialsBringUpAServiceMadeAfterTheWindowOpened() throws Exception
  {
    ui( () -> {
      AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_accesskey", ACCESS_KEY );
      AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_secret_accesskey", SECRET_KEY );
    } );
    // Built after the window opened, the new AWSServiceImpl must read the stored keys and report
    // itself available.
    assertTrue( ui( () -> new AWSServiceImpl( AWSPlugin.getDefault() ).isServiceAvailable() ) );
  }

}
