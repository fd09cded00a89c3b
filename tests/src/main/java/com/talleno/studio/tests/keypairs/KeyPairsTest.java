package com.talleno.studio.tests.keypairs;

import static com.talleno.studio.tests.Support.ACCESS_KEY;
import static com.talleno.studio.tests.Support.SECRET_KEY;
import static com.talleno.studio.tests.Support.action;
import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.controls;
import static com.talleno.studio.tests.Support.dialog;
import static com.talleno.studio.tests.Support.find;
import static com.talleno.studio.tests.Support.menu;
import static com.talleno.studio.tests.Support.serviceKeepsRefreshOf;
import static com.talleno.studio.tests.Support.showView;
import static com.talleno.studio.tests.Support.table;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.EC2KeypairListener;
import com.talleno.studio.aws.KeyService;
import com.talleno.studio.aws.ui.KeyPairSelector;
import com.talleno.studio.tests.Support.Answer;
import com.xerox.amazonws.ec2.Jec2;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.junit.Before;
import org.junit.Test;

/**
 * The Key Pairs view against the EC2 stand-in: its list, Refresh, the creation wizard, Delete,
 * and the key pair list that the launch dialog uses.
 */
public class KeyPairsTest
{
  private IViewPart m_View;

  @Before
  public void openTheView() throws Exception
  {
    connect();
    m_View = showView( "com.talleno.studio.keypairs.keypairsview" );
    // The list shows once the view's first describe has filled it.
    waitFor( "the view's list", () -> ui( () -> table( "Name", "Fingerprint" ).isVisible() ) );
  }

  @Test
  public void refreshListsTheKeyPairsSortedByNameWithTheirFingerprints() throws Exception
  {
    // Made behind the program's back, so only Refresh can show them.
    Jec2 ec2 = new Jec2( ACCESS_KEY, SECRET_KEY, true, "localhost" );
    KeyPairInfo upper = ec2.createKeyPair( "List-C" );
    KeyPairInfo lower = ec2.createKeyPair( "list-b" );
    assertFalse( ui( () -> rows().contains( "list-b " + lower.getKeyFingerprint() ) ) );

    ui( () -> action( m_View, "Refresh" ).run() );
    waitFor( "the refreshed list", () -> ui( () -> rows().contains( "List-C " + upper.getKeyFingerprint() ) ) );
    List<String> rows = ui( () -> rows() );
    assertTrue( rows.toString(), rows.indexOf( "list-b " + lower.getKeyFingerprint() ) < rows.indexOf( "List-C " + upper.getKeyFingerprint() ) );
  }

  @Test
  public void createWritesThePrivateKeyToTheChosenFileAndListsTheKeyPair() throws Exception
  {
    File file = File.createTempFile( "created", ".pem" );
    AtomicReference<KeyPairInfo> created = new AtomicReference<KeyPairInfo>();
    EC2KeypairListener listener = new EC2KeypairListener()
    {
      public void keyPairCreated( KeyPairInfo aKey )
      {
        created.set( aKey );
      }

      public void keyPairDeleted( KeyPairInfo aKey )
      {
      }
    };
    keys().addKeyPairListener( listener );
    try
    {
      Shell wizard = openWizard();
      ui( () -> {
        controls( wizard, Text.class ).get( 1 ).setText( file.getPath() );
        controls( wizard, Text.class ).get( 0 ).setText( "created" );
        find( wizard, "Finish" ).notifyListeners( SWT.Selection, new Event() );
      } );
      waitFor( "the created key pair", () -> created.get() != null && ui( () -> rows().contains( "created " + created.get().getKeyFingerprint() ) ) );
    }
    finally
    {
      keys().removeKeyPairListener( listener );
    }
    String key = Files.readString( file.toPath() );
    assertTrue( key, key.startsWith( "-----BEGIN RSA PRIVATE KEY-----\n" ) );
    assertEquals( created.get().getKeyMaterial(), key );
  }

  @Test
  public void aKeyThatCannotBeWrittenIsReportedInsteadOfLostSilently() throws Exception
  {
    Shell wizard = openWizard();
    Answer error = answer( "OK" );
    ui( () -> {
      controls( wizard, Text.class ).get( 1 ).setText( "/dev/full" );
      controls( wizard, Text.class ).get( 0 ).setText( "unwritten" );
      find( wizard, "Finish" ).notifyListeners( SWT.Selection, new Event() );
    } );
    assertTrue( error.text(), error.text().contains( "Cannot create a new keypair" ) );
  }

  @Test
  public void aClosedViewLeavesTheServiceWithoutItsRefresh() throws Exception
  {
    assertFalse( serviceKeepsRefreshOf( m_View ) );
  }

  @Test
  public void finishNeedsANameAndAFile() throws Exception
  {
    Shell wizard = openWizard();
    List<Boolean> finish = ui( () -> {
      WizardDialog dialog = (WizardDialog) wizard.getData();
      Text name = controls( wizard, Text.class ).get( 0 );
      Text file = controls( wizard, Text.class ).get( 1 );
      List<Boolean> enabled = new ArrayList<Boolean>();
      enabled.add( find( wizard, "Finish" ) != null );
      name.setText( "named" );
      enabled.add( find( wizard, "Finish" ) != null );
      file.setText( "/tmp/named.txt" );
      dialog.updateButtons();
      enabled.add( find( wizard, "Finish" ) != null );
      name.setText( "  " );
      enabled.add( find( wizard, "Finish" ) != null );
      dialog.close();
      return enabled;
    } );
    assertEquals( "nothing, a name alone, both, a blank name", Arrays.asList( false, false, true, false ), finish );
  }

  @Test
  public void deleteRemovesEverySelectedKeyPairAfterTheConfirmation() throws Exception
  {
    keys().createKeyPair( "gone-1" );
    keys().createKeyPair( "gone-2" );
    keys().createKeyPair( "kept" );
    waitFor( "the new key pairs", () -> ui( () -> names().containsAll( Arrays.asList( "gone-1", "gone-2", "kept" ) ) ) );

    Answer answer = answer( "OK" );
    ui( () -> {
      Table table = table( "Name", "Fingerprint" );
      List<String> names = names();
      table.setSelection( new int[] { names.indexOf( "gone-1" ), names.indexOf( "gone-2" ) } );
      table.notifyListeners( SWT.Selection, new Event() );
      menu( table, "Delete" );
    } );
    assertTrue( answer.text(), answer.text().contains( "Are you sure you want to delete this keypair?" ) );
    waitFor( "the deleted rows", () -> ui( () -> !names().contains( "gone-1" ) && !names().contains( "gone-2" ) ) );
    assertTrue( ui( () -> names().contains( "kept" ) ) );
    List<String> left = new ArrayList<String>();
    for ( KeyPairInfo key : keys().describeKeyPairs( false ) )
    {
      left.add( key.getKeyName() );
    }
    assertTrue( left.toString(), left.contains( "kept" ) && !left.contains( "gone-1" ) && !left.contains( "gone-2" ) );
  }

  @Test
  public void theLaunchDialogsKeyPairListOffersTheKeyPairsThatExist() throws Exception
  {
    keys().describeKeyPairs( true );
    KeyPairInfo key = keys().createKeyPair( "offered" );
    assertTrue( ui( () -> selectorItems().contains( "offered" ) ) );
    keys().deleteKeyPair( key );
    assertFalse( ui( () -> selectorItems().contains( "offered" ) ) );
  }

  private static KeyService keys()
  {
    return AWSPlugin.getAWS().getKeyService();
  }

  /** Opens the wizard as the toolbar button does. */
  private Shell openWizard() throws Exception
  {
    Display.getDefault().asyncExec( () -> action( m_View, "Create a new keypair" ).run() );
    return dialog( "Create a new keypair" );
  }

  /** The view's rows as "name fingerprint". */
  private static List<String> rows()
  {
    List<String> rows = new ArrayList<String>();
    for ( TableItem item : table( "Name", "Fingerprint" ).getItems() )
    {
      rows.add( item.getText( 0 ) + " " + item.getText( 1 ) );
    }
    return rows;
  }

  private static List<String> names()
  {
    List<String> names = new ArrayList<String>();
    for ( TableItem item : table( "Name", "Fingerprint" ).getItems() )
    {
      names.add( item.getText( 0 ) );
    }
    return names;
  }

  /** The items of a key pair list made as the launch dialog makes it. */
  private static List<String> selectorItems()
  {
    Shell shell = new Shell();
    try
    {
      new KeyPairSelector( new Combo( shell, SWT.READ_ONLY ) );
      return Arrays.asList( ( (Combo) shell.getChildren()[0] ).getItems() );
    }
    finally
    {
      shell.dispose();
    }
  }
}
