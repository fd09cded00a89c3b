/*
 * Drives the Security Groups view through its actions, context menus and dialogs on the UI thread,
 * then checks the group combo, the permission table and what SecurityService describes. Before
 * each test, openTheView connects and waits until the permission table shows. Groups made through
 * security() turn up in the combo and get chosen there, while a group made with a separate Jec2
 * client only appears after Refresh. Actions that open a blocking dialog run through asyncExec so
 * the test thread can find the shell with dialog() and fill it. Confirmations are caught by an
 * Answer set up before the action runs. The combo, groups, rows and selectorItems helpers touch
 * SWT widgets, so they are called inside ui.
 */
package com.talleno.studio.tests.securitygroups;

import static com.talleno.studio.tests.Support.ACCESS_KEY;
import static com.talleno.studio.tests.Support.ACCOUNT;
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
import com.talleno.studio.aws.SecurityService;
import com.talleno.studio.aws.ui.SecurityGroupSelector;
import com.talleno.studio.securitygroups.cidrdialog.CIDRPermissionDialog;
import com.talleno.studio.tests.Support.Answer;
import com.xerox.amazonws.ec2.GroupDescription;
import com.xerox.amazonws.ec2.Jec2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;
import org.junit.Test;

/**
 * The Security Groups view against the EC2 stand-in: the group combo and its permissions,
 * Refresh, creating and deleting groups, adding and deleting permissions, their dialogs, and the
 * group list that the launch dialog uses.
 */
public class SecurityGroupsTest
{
  /**
   * Headers that table( COLUMNS ) uses to find the permission table; rows() joins the four cells
   * in this order.
   */
  private static final String[] COLUMNS = { "Protocol", "From", "To", "Source" };
  /**
   * The three rows that one grant from ACCOUNT's default group shows: tcp and udp over 0 to 65535,
   * and icmp with -1 type and code; the default group's own rules show the same rows.
   */
  private static final List<String> GRANT = Arrays.asList( "tcp 0 65535 " + ACCOUNT + ":default", "udp 0 65535 " + ACCOUNT + ":default",
      "icmp -1 -1 " + ACCOUNT + ":default" );

  /**
   * Set by openTheView before each test, and used to look up the view's actions by their labels.
   */
  private IViewPart m_View;

  @Before
  public void openTheView() throws Exception
  {
    connect();
    m_View = showView( "com.talleno.studio.securitygroups.securitygroupsview" );
    // The list shows once the view's first describe has filled it.
    waitFor( "the view's list", () -> ui( () -> table( COLUMNS ).isVisible() ) );
  }

  @Test
  public void aClosedViewLeavesTheServiceWithoutItsRefresh() throws Exception
  {
    assertFalse( serviceKeepsRefreshOf( m_View ) );
  }

  @Test
  public void choosingAGroupShowsItsPermissionsAndRefreshFindsNewGroups() throws Exception
  {
    // Made behind the program's back, so only Refresh can show it.
    Jec2 ec2 = new Jec2( ACCESS_KEY, SECRET_KEY, true, "localhost" );
    ec2.createSecurityGroup( "access", "made outside" );
    ec2.authorizeSecurityGroupIngress( "access", "tcp", 22, 22, "10.0.0.0/8" );
    assertFalse( ui( () -> groups().contains( "access (made outside)" ) ) );

    ui( () -> action( m_View, "Refresh" ).run() );
    waitFor( "the refreshed groups", () -> ui( () -> groups().contains( "access (made outside)" ) ) );
    List<String> groups = ui( () -> groups() );
    // Combo items read "name (description)", and the newly found "access" is expected to come
    // before "default" in the list.
    assertTrue( groups.toString(), groups.indexOf( "access (made outside)" ) < groups.indexOf( "default (default group)" ) );
    // choose selects the item and fires Selection, so the table refills with that group's rules
    // before they are read.
    assertEquals( Arrays.asList( "tcp 22 22 10.0.0.0/8" ), ui( () -> choose( "access" ) ) );
    assertEquals( GRANT, ui( () -> choose( "default" ) ) );
  }

  @Test
  public void createSecurityGroupAddsTheNamedGroupAndChoosesIt() throws Exception
  {
    // asyncExec is used because the dialog blocks while open; meanwhile this thread finds its
    // shell with dialog().
    Display.getDefault().asyncExec( () -> action( m_View, "Create Security Group" ).run() );
    Shell dialog = dialog( "Create Security Group" );
    ui( () -> {
      // The dialog's first Text takes the group name.
      text( dialog ).setText( "created" );
      find( dialog, "OK" ).notifyListeners( SWT.Selection, new Event() );
    } );
    // The item may carry a description after the name, so only its start is compared.
    waitFor( "the chosen new group", () -> ui( () -> combo().getText().startsWith( "created" ) ) );
    // names() asks the service directly, so this checks the group really exists and not only the
    // combo.
    assertTrue( names().contains( "created" ) );
  }

  @Test
  public void deleteSecurityGroupRemovesTheChosenGroupAfterTheConfirmation() throws Exception
  {
    security().createSecurityGroup( "doomed", "doomed" );
    waitFor( "the chosen new group", () -> ui( () -> combo().getText().equals( "doomed" ) ) );

    // The Answer is set up before the action, so the confirmation opened during run is answered OK
    // and its message can be checked.
    Answer answer = answer( "OK" );
    ui( () -> action( m_View, "Delete Security Group" ).run() );
    assertTrue( answer.text(), answer.text().contains( "Are you sure you want to delete a security group: doomed?" ) );
    // Once the group is gone, the combo is expected to fall back to its first item.
    waitFor( "the group to leave the combo", () -> ui( () -> !groups().contains( "doomed" ) && combo().getSelectionIndex() == 0 ) );
    assertFalse( names().contains( "doomed" ) );
  }

  @Test
  public void addCIDRPermissionShowsTheNewRule() throws Exception
  {
    security().createSecurityGroup( "web", "web" );
    waitFor( "the chosen new group", () -> ui( () -> combo().getText().equals( "web" ) ) );

    // Add > CIDR Permission... is chosen from the table's context menu, asynchronously because the
    // dialog blocks.
    Display.getDefault().asyncExec( () -> menu( table( COLUMNS ), "Add", "CIDR Permission..." ) );
    Shell dialog = dialog( "Add CIDR Permission" );
    ui( () -> {
      controls( dialog, Text.class ).get( 1 ).setText( "80" );
      controls( dialog, Text.class ).get( 2 ).setText( "80" );
      find( dialog, "OK" ).notifyListeners( SWT.Selection, new Event() );
    } );
    waitFor( "the new rule", () -> ui( () -> rows().equals( Arrays.asList( "tcp 80 80 0.0.0.0/0" ) ) ) );
  }

  @Test
  public void cidrDialogWantsAnAddressWithPrefix() throws Exception
  {
    // The dialog opens without blocking, so it can be opened, filled, read and closed all in one
    // ui call.
    List<Boolean> ok = ui( () -> {
      Shell dialog = openCIDRDialog();
      List<Boolean> enabled = new ArrayList<Boolean>();
      controls( dialog, Text.class ).get( 1 ).setText( "80" );
      controls( dialog, Text.class ).get( 2 ).setText( "80" );
      for ( String cidr : new String[] { "10.1.0.0/16", "10.1.0/16", "10.1.0.256/16", "10.1.0.0/33", "10.1.0.0", "a.b.c.d/16" } )
      {
        controls( dialog, Text.class ).get( 0 ).setText( cidr );
        // Finding OK or not records whether the dialog accepts the current input.
        enabled.add( find( dialog, "OK" ) != null );
      }
      dialog.close();
      return enabled;
    } );
    assertEquals( Arrays.asList( true, false, false, false, false, false ), ok );
  }

  @Test
  public void cidrDialogWantsOrderedPortsOrICMPTypeAndCode() throws Exception
  {
    List<String> ok = ui( () -> {
      Shell dialog = openCIDRDialog();
      List<String> enabled = new ArrayList<String>();
      // Each case is protocol, from, to. TCP and UDP need ports in 0..65535, with from not above
      // to, and neither -1 nor an empty field. ICMP takes type and code, where -1 -1 and 8 0 pass
      // but 256 does not.
      String[][] cases = { { "TCP", "1024", "2048" }, { "TCP", "443", "80" }, { "UDP", "0", "65535" }, { "UDP", "0", "65536" },
          { "TCP", "-1", "-1" }, { "TCP", "", "80" }, { "ICMP", "-1", "-1" }, { "ICMP", "8", "0" }, { "ICMP", "0", "256" } };
      for ( String[] c : cases )
      {
        Combo protocol = controls( dialog, Combo.class ).get( 0 );
        protocol.select( Arrays.asList( protocol.getItems() ).indexOf( c[0] ) );
        // Combo.select sends no event, so Selection is fired to let the dialog react to the
        // protocol change.
        protocol.notifyListeners( SWT.Selection, new Event() );
        controls( dialog, Text.class ).get( 1 ).setText( c[1] );
        controls( dialog, Text.class ).get( 2 ).setText( c[2] );
        // An empty port field joins as two spaces, hence the expected "TCP  80 refused".
        enabled.add( String.join( " ", c ) + ( find( dialog, "OK" ) != null ? " ok" : " refused" ) );
      }
      dialog.close();
      return enabled;
    } );
    assertEquals( Arrays.asList( "TCP 1024 2048 ok", "TCP 443 80 refused", "UDP 0 65535 ok", "UDP 0 65536 refused", "TCP -1 -1 refused",
        "TCP  80 refused", "ICMP -1 -1 ok", "ICMP 8 0 ok", "ICMP 0 256 refused" ), ok );
  }

  @Test
  public void addGroupPermissionGrantsTheGroupOfTheOwnAccountFilledByTheEqualsButton() throws Exception
  {
    security().createSecurityGroup( "granted", "granted" );
    waitFor( "the chosen new group", () -> ui( () -> combo().getText().equals( "granted" ) ) );
    // An account id written with a dash and a space; the = button is expected to fill the account
    // field with ACCOUNT from it.
    ui( () -> AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_accountid", "1234-5678 9012" ) );
    // The finally block restores the preference to ACCOUNT even if a step below fails.
    try
    {
      Display.getDefault().asyncExec( () -> menu( table( COLUMNS ), "Add", "Group Permission..." ) );
      Shell dialog = dialog( "Add Group Permission" );
      List<Object> steps = ui( () -> {
        List<Object> done = new ArrayList<Object>();
        // With the fields still empty, OK must not be found.
        done.add( find( dialog, "OK" ) != null );
        find( dialog, "=" ).notifyListeners( SWT.Selection, new Event() );
        done.add( controls( dialog, Text.class ).get( 0 ).getText() );
        done.add( find( dialog, "OK" ) != null );
        // Field 1 is the group name, and whitespace alone counts as no group.
        controls( dialog, Text.class ).get( 1 ).setText( "  " );
        done.add( find( dialog, "OK" ) != null );
        controls( dialog, Text.class ).get( 1 ).setText( "default" );
        done.add( find( dialog, "OK" ) != null );
        // OK grants ACCOUNT's default group, which should show as the three GRANT rows.
        find( dialog, "OK" ).notifyListeners( SWT.Selection, new Event() );
        return done;
      } );
      assertEquals( "empty, the own account normalized, no group, a blank group, a group",
          Arrays.asList( false, ACCOUNT, false, false, true ), steps );
    }
    finally
    {
      ui( () -> AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_accountid", ACCOUNT ) );
    }
    waitFor( "the granted rules", () -> ui( () -> rows().equals( GRANT ) ) );
  }

  @Test
  public void deletePermissionRevokesTheChosenCIDROrGroupRule() throws Exception
  {
    security().createSecurityGroup( "revoked", "revoked" );
    security().authorizeSecurityGroup( "revoked", "tcp", 80, 80, "0.0.0.0/0" );
    security().authorizeSecurityGroup( "revoked", "default", ACCOUNT );
    // One CIDR rule plus the three rows of the group grant make four rows.
    waitFor( "the group's rules", () -> ui( () -> combo().getText().equals( "revoked" ) && rows().size() == 4 ) );

    deleteRow( "tcp 80 80 0.0.0.0/0" );
    waitFor( "the group rules alone", () -> ui( () -> rows().equals( GRANT ) ) );
    // Deleting one of the three group rows is expected to revoke the whole grant and leave no
    // rows.
    deleteRow( GRANT.get( 1 ) );
    waitFor( "no rules", () -> ui( () -> rows().isEmpty() ) );
    // The service itself must also report no permissions left for the group.
    assertTrue( security().describeSecurityGroups( false ).stream().filter( g -> g.getName().equals( "revoked" ) ).findFirst().get()
        .getPermissions().isEmpty() );
  }

  @Test
  public void theLaunchDialogsSecurityGroupListOffersTheGroupsThatExist() throws Exception
  {
    security().describeSecurityGroups( true );
    security().createSecurityGroup( "offered", "offered" );
    // selectorItems builds a fresh selector, so the new group must be listed right after create,
    // without any wait.
    assertTrue( ui( () -> selectorItems().contains( "offered" ) ) );
    // The group is looked up again by name so that deleteSecurityGroup gets the GroupDescription
    // it takes.
    security().deleteSecurityGroup( security().describeSecurityGroups( true ).stream().filter( g -> g.getName().equals( "offered" ) ).findFirst().get() );
    assertFalse( ui( () -> selectorItems().contains( "offered" ) ) );
  }

  private static SecurityService security()
  {
    return AWSPlugin.getAWS().getSecurityService();
  }

  private static List<String> names() throws Exception
  {
    List<String> names = new ArrayList<String>();
    for ( GroupDescription group : security().describeSecurityGroups( false ) )
    {
      names.add( group.getName() );
    }
    return names;
  }

  private static Combo combo()
  {
    // The combo is taken as the first child of the table's parent, so this depends on the view's
    // layout order.
    return (Combo) table( COLUMNS ).getParent().getChildren()[0];
  }

  private static List<String> groups()
  {
    return Arrays.asList( combo().getItems() );
  }

  /** Chooses the group in the combo as a user does and returns the permission rows. */
  private static List<String> choose( String aGroup )
  {
    Combo combo = combo();
    for ( int i = 0; i < combo.getItemCount(); i++ )
    {
      // Matches a bare name or "name (description)". The loop never breaks, so a later match wins,
      // and with no match the current selection stays.
      if ( combo.getItem( i ).equals( aGroup ) || combo.getItem( i ).startsWith( aGroup + " (" ) )
      {
        combo.select( i );
      }
    }
    // The Selection event is sent by hand, since select fires none.
    combo.notifyListeners( SWT.Selection, new Event() );
    return rows();
  }

  /** The permission rows as "protocol from to source". */
  private static List<String> rows()
  {
    List<String> rows = new ArrayList<String>();
    for ( TableItem item : table( COLUMNS ).getItems() )
    {
      rows.add( item.getText( 0 ) + " " + item.getText( 1 ) + " " + item.getText( 2 ) + " " + item.getText( 3 ) );
    }
    return rows;
  }

  /** Selects the row and runs Delete from the table's context menu, confirming. */
  private static void deleteRow( String aRow ) throws Exception
  {
    Answer answer = answer( "OK" );
    ui( () -> {
      Table table = table( COLUMNS );
      // Selection is fired so that the view's Delete acts on this row.
      table.setSelection( rows().indexOf( aRow ) );
      table.notifyListeners( SWT.Selection, new Event() );
      menu( table, "Delete" );
    } );
    assertTrue( answer.text(), answer.text().contains( "Are you sure you want to delete this permission?" ) );
  }

  private static Shell openCIDRDialog()
  {
    CIDRPermissionDialog dialog = new CIDRPermissionDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow() );
    // A non-blocking open returns at once, so the caller on the UI thread can fill and close the
    // shell itself.
    dialog.setBlockOnOpen( false );
    dialog.open();
    return dialog.getShell();
  }

  private static Text text( Shell aDialog )
  {
    return controls( aDialog, Text.class ).get( 0 );
  }

  /** The items of a security group list made as the launch dialog makes it. */
  private static List<String> selectorItems()
  {
    // A throwaway shell hosts the table and is disposed in finally, so no window is left open.
    Shell shell = new Shell();
    try
    {
      Table table = new Table( shell, SWT.CHECK );
      // The selector fills the table it is handed; the object itself is not kept.
      new SecurityGroupSelector( table );
      List<String> items = new ArrayList<String>();
      for ( TableItem item : table.getItems() )
      {
        items.add( item.getText() );
      }
      return items;
    }
    finally
    {
      shell.dispose();
    }
  }
}
