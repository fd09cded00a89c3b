/*
 * Drives the Volumes view, and the Snapshots view it feeds, through the workbench UI, and supplies
 * the table, menu, toolbar and dialog helpers that SnapshotsViewTest imports. Tests create
 * volumes, snapshots and instances straight through the plugin's services, wait for the views to
 * show them, then act through toolbar actions, context menus and dialogs, checking both the table
 * rows and the services. Every widget access goes through ui(), and waitFor() polls conditions
 * that change in the background. Instances started by running() are kept per zone in a static map
 * across tests and terminated together once after the class.
 */
package com.talleno.studio.tests.ebs;

import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.controls;
import static com.talleno.studio.tests.Support.find;
import static com.talleno.studio.tests.Support.showView;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.aws.InstanceStartConfiguration;
import com.talleno.studio.ebs.internal.volumes.AttachVolumeDialog;
import com.talleno.studio.tests.Support.Answer;
import com.xerox.amazonws.ec2.InstanceType;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * The Volumes view against the EC2 stand-in: its list, the Create Volume wizard, attaching,
 * detaching, snapshotting and deleting through its toolbar and context menu.
 */
public class VolumesViewTest
{
  /**
   * These view ids are passed to showView() and toolbar().
   */
  static final String VOLUMES = "com.talleno.studio.ebs.volumesview";
  static final String SNAPSHOTS = "com.talleno.studio.ebs.snapshotsview";
  /**
   * The column headers exactly as the views show them, in order. table() accepts a table only when
   * its headers equal the array, and row() returns one text per entry under the same index.
   */
  private static final String[] VOLUME_COLUMNS = { "Status", "Id", "Snapshot", "Attachment", "Size", "Created", "Zone" };
  static final String[] SNAPSHOT_COLUMNS = { "Id", "Volume", "Status", "Start time", "Progress" };

  /** Running instances started by these tests, by zone. */
  private static final Map<String, String> s_Running = new HashMap<String, String>();

  @Before
  public void connectAndOpen() throws Exception
  {
    connect();
    // Both views are opened because Create Snapshot is checked in the Snapshots table while the
    // Volumes view is driven.
    showView( SNAPSHOTS );
    showView( VOLUMES );
  }

  @AfterClass
  public static void terminateInstances() throws Exception
  {
    // A single terminate call covers every instance running() started. Clearing the map stops a
    // later run of this class in the same JVM from reusing ended ids.
    AWSPlugin.getAWS().getInstanceService().terminateInstances( new ArrayList<String>( s_Running.values() ) );
    s_Running.clear();
  }

  @Test
  public void refreshListsTheVolumesAndFollowsOneThatIsChanging() throws Exception
  {
    // The volume is created through the service, not the view, so its row appears only after
    // Refresh.
    String id = AWSPlugin.getAWS().getEBSService().createVolume( 1, null, "us-east-1a" ).getVolumeId();
    IAction refresh = toolbar( VOLUMES, "Refresh" );
    ui( () -> click( refresh ) );
    waitFor( "the new volume", () -> row( VOLUME_COLUMNS, 1, id ) != null );
    String[] row = row( VOLUME_COLUMNS, 1, id );
    assertEquals( "CREATING", row[0] );
    // A new empty volume has no snapshot and no attachment, so columns 2 and 3 are empty; size 1
    // shows as "1 G", and Zone shows the zone given.
    assertEquals( List.of( "", "", "1 G", "us-east-1a" ), List.of( row[2], row[3], row[4], row[6] ) );
    assertFalse( row[5].isEmpty() );
    // No change is announced any more: the view asks again by itself while the volume is creating.
    waitFor( "the volume available", () -> "AVAILABLE".equals( row( VOLUME_COLUMNS, 1, id )[0] ) );
  }

  @Test
  public void createVolumeMakesAVolumeOfTheSizeZoneAndSnapshotChosen() throws Exception
  {
    // A completed snapshot of a 1 G volume in another zone gives the wizard's snapshot combo
    // something to offer.
    String snapshot = completedSnapshot( available( 1, "us-east-1b" ) );
    IAction create = toolbar( VOLUMES, "Create Volume..." );
    // open() runs the click later on the UI thread, so the modal wizard does not hold a ui() call
    // open; it returns the wizard's shell once that shell is visible.
    Shell wizard = open( () -> click( create ), WizardDialog.class );
    ui( () -> {
      // The first Text is taken as the size field, and the combos as zone then snapshot. choose()
      // matches by prefix, so the zone label is matched together with its "(available)" suffix.
      controls( wizard, Text.class ).get( 0 ).setText( "2" );
      choose( controls( wizard, Combo.class ).get( 0 ), "us-east-1c (available)" );
      choose( controls( wizard, Combo.class ).get( 1 ), snapshot );
      find( wizard, "Finish" ).notifyListeners( SWT.Selection, new Event() );
    } );
    // The new volume is found by column 2, the snapshot it came from; that snapshot was made only
    // for this test, so just this volume matches.
    waitFor( "the volume from " + snapshot, () -> row( VOLUME_COLUMNS, 2, snapshot ) != null );
    String[] row = row( VOLUME_COLUMNS, 2, snapshot );
    assertEquals( List.of( "2 G", "us-east-1c" ), List.of( row[4], row[6] ) );
  }

  @Test
  public void createVolumeFinishesOnlyWithAWholeNumberSize() throws Exception
  {
    IAction create = toolbar( VOLUMES, "Create Volume..." );
    Shell wizard = open( () -> click( create ), WizardDialog.class );
    // The whole check runs in one ui() call with the wizard open. The test treats find() as null
    // while Finish is disabled, so each entry records whether Finish is offered.
    List<Boolean> finish = ui( () -> {
      List<Boolean> enabled = new ArrayList<Boolean>();
      enabled.add( find( wizard, "Finish" ) != null );
      // Sizes are tried in order: empty, a fraction, a word, then the whole number 3. Only 3, and
      // the default before any change, should allow Finish.
      for ( String size : new String[] { "", "1.5", "two", "3" } )
      {
        controls( wizard, Text.class ).get( 0 ).setText( size );
        enabled.add( find( wizard, "Finish" ) != null );
      }
      // Cancel closes the wizard so later tests start without a modal dialog.
      find( wizard, "Cancel" ).notifyListeners( SWT.Selection, new Event() );
      return enabled;
    } );
    assertEquals( "1 at first, then '', '1.5', 'two' and '3'", List.of( true, false, false, false, true ), finish );
  }

  @Test
  public void attachOffersTheRunningInstancesOfTheVolumesZone() throws Exception
  {
    // Three instances make the cases: one running in the volume's zone, one running in another
    // zone, and one in the same zone that is terminated before the dialog opens.
    String inZone = running( "us-east-1a" );
    String otherZone = running( "us-east-1b" );
    String stopped = instance( "us-east-1a" );
    AWSPlugin.getAWS().getInstanceService().terminateInstances( List.of( stopped ) );
    String volume = available( 1, "us-east-1a" );

    Shell dialog = open( () -> menu( VOLUME_COLUMNS, 1, volume, "Attach to instance..." ), AttachVolumeDialog.class );
    // The items and the device text are read in separate ui() calls while the dialog stays open;
    // Cancel then closes it.
    List<String> offered = ui( () -> Arrays.asList( controls( dialog, Combo.class ).get( 0 ).getItems() ) );
    String device = ui( () -> controls( dialog, Combo.class ).get( 1 ).getText() );
    ui( () -> find( dialog, "Cancel" ).notifyListeners( SWT.Selection, new Event() ) );

    assertTrue( offered.toString(), offered.contains( inZone ) );
    assertFalse( offered.contains( otherZone ) );
    assertFalse( offered.contains( stopped ) );
    // Besides the three known instances, every offered id must be a running instance in us-east-1a
    // according to the service, which also covers instances left from other tests.
    Set<String> runningInZone = AWSPlugin.getAWS().getInstanceService().describeInstances().stream()
        .filter( i -> i.isRunning() && i.getAvailabilityZone().equals( "us-east-1a" ) )
        .map( Instance::getInstanceId ).collect( Collectors.toSet() );
    assertTrue( runningInZone.containsAll( offered ) );
    // The device combo must default to /dev/sda.
    assertEquals( "/dev/sda", device );
  }

  @Test
  public void attachAndDetachShowInTheAttachmentColumn() throws Exception
  {
    String instance = running( "us-east-1a" );
    String volume = available( 1, "us-east-1a" );

    Shell dialog = open( () -> menu( VOLUME_COLUMNS, 1, volume, "Attach to instance..." ), AttachVolumeDialog.class );
    ui( () -> {
      choose( controls( dialog, Combo.class ).get( 0 ), instance );
      choose( controls( dialog, Combo.class ).get( 1 ), "/dev/sdf" );
      find( dialog, "OK" ).notifyListeners( SWT.Selection, new Event() );
    } );
    // The Attachment column joins the instance id and the device, as "<instance> (/dev/sdf)".
    waitFor( "the attachment", () -> ( instance + " (/dev/sdf)" ).equals( row( VOLUME_COLUMNS, 1, volume )[3] ) );
    assertEquals( "IN-USE", row( VOLUME_COLUMNS, 1, volume )[0] );
    // menu() returns false for a disabled item and does not run it; the item must be present but
    // disabled while the volume is attached.
    assertFalse( "an attached volume cannot be deleted", menu( VOLUME_COLUMNS, 1, volume, "Delete..." ) );

    Answer confirm = answer( "OK" );
    // As with delete, the confirmation is answered OK before the menu item runs.
    assertTrue( menu( VOLUME_COLUMNS, 1, volume, "Detach from instance" ) );
    assertTrue( confirm.text(), confirm.text().contains( "Are you sure you want to detach volume: " + volume + "?" ) );
    waitFor( "the volume detached", () -> row( VOLUME_COLUMNS, 1, volume )[3].isEmpty() );
    assertEquals( "AVAILABLE", row( VOLUME_COLUMNS, 1, volume )[0] );
  }

  @Test
  public void createSnapshotSnapshotsTheSelectedVolume() throws Exception
  {
    String volume = available( 1, "us-east-1a" );
    Answer confirm = answer( "OK" );
    assertTrue( menu( VOLUME_COLUMNS, 1, volume, "Create Snapshot" ) );
    confirm.text();
    // The snapshot is found by column 1 of the Snapshots table, the volume id, because the new
    // snapshot's own id is not known here.
    waitFor( "the snapshot in the Snapshots view", () -> row( SNAPSHOT_COLUMNS, 1, volume ) != null );
  }

  @Test
  public void deleteRemovesTheSelectedVolumeOnceConfirmed() throws Exception
  {
    String volume = available( 1, "us-east-1a" );
    Answer confirm = answer( "OK" );
    assertTrue( menu( VOLUME_COLUMNS, 1, volume, "Delete..." ) );
    assertTrue( confirm.text(), confirm.text().contains( "Are you sure you want to delete volume: " + volume + "?" ) );
    waitFor( "the volume gone", () -> row( VOLUME_COLUMNS, 1, volume ) == null );
    assertTrue( AWSPlugin.getAWS().getEBSService().describeVolumes().stream().noneMatch( v -> v.getVolumeId().equals( volume ) ) );
  }

  /** A new volume, once the Volumes view shows it available. */
  static String available( int aSize, String aZone ) throws Exception
  {
    // The arguments are the size, no snapshot (null) and the zone. The wait is on the Volumes
    // view's row rather than the service, so callers need that view open and get the id only once
    // the row reads AVAILABLE.
    String id = AWSPlugin.getAWS().getEBSService().createVolume( aSize, null, aZone ).getVolumeId();
    waitFor( "volume " + id + " available", () -> row( VOLUME_COLUMNS, 1, id ) != null && "AVAILABLE".equals( row( VOLUME_COLUMNS, 1, id )[0] ) );
    return id;
  }

  /** A new snapshot of the volume, once it is completed. */
  static String completedSnapshot( String aVolume ) throws Exception
  {
    // Unlike available(), this polls the service, not the Snapshots view, so callers wait for the
    // row themselves.
    EBSService ebs = AWSPlugin.getAWS().getEBSService();
    String id = ebs.createSnapshot( aVolume ).getSnapshotId();
    waitFor( "snapshot " + id + " completed", () -> ebs.describeSnapshots().stream()
        .anyMatch( s -> s.getSnapshotId().equals( id ) && s.getStatus().equals( EBSService.SNAPSHOT_COMPLETED ) ) );
    return id;
  }

  /** A running instance in the zone, started once for these tests. */
  private static String running( String aZone ) throws Exception
  {
    // One instance per zone is started and reused by later tests of this class; the wait for
    // running happens only on the first start.
    if ( !s_Running.containsKey( aZone ) )
    {
      String id = instance( aZone );
      // The id is stored before the wait, so terminateInstances() still ends the instance if the
      // wait fails.
      s_Running.put( aZone, id );
      waitFor( id + " running", () -> AWSPlugin.getAWS().getInstanceService().describeInstances().stream()
          .anyMatch( i -> i.getInstanceId().equals( id ) && i.isRunning() ) );
    }
    return s_Running.get( aZone );
  }

  /** Starts an instance in the zone and returns its id. */
  private static String instance( String aZone ) throws Exception
  {
    // startInstance's result is not used, so the new id is taken as the first id that was not
    // listed before the start.
    Set<String> before = AWSPlugin.getAWS().getInstanceService().describeInstances().stream()
        .map( Instance::getInstanceId ).collect( Collectors.toSet() );
    InstanceStartConfiguration configuration = new InstanceStartConfiguration();
    configuration.setImageId( "ami-2b5fba42" );
    configuration.setInstanceType( InstanceType.DEFAULT );
    // The start uses an empty security group list and exactly one instance, as both minimum and
    // maximum.
    configuration.setSecurityGroups( new ArrayList<String>() );
    configuration.setMinimumInstances( 1 );
    configuration.setMaximumInstances( 1 );
    configuration.setAvailabilityZone( aZone );
    AWSPlugin.getAWS().getInstanceService().startInstance( configuration );
    return AWSPlugin.getAWS().getInstanceService().describeInstances().stream().map( Instance::getInstanceId )
        .filter( id -> !before.contains( id ) ).findFirst().get();
  }

  /** The texts of the view table's row whose column holds the text, or null. */
  static String[] row( String[] aColumns, int aColumn, String aText ) throws Exception
  {
    // The texts are read on the UI thread and copied out, so callers get plain strings, not
    // widgets. aColumns both locates the table and sets how many texts are read; for example,
    // SNAPSHOT_COLUMNS gives five texts, with Status at index 2.
    return ui( () -> {
      TableItem item = item( aColumns, aColumn, aText );
      if ( item == null )
      {
        return null;
      }
      String[] texts = new String[aColumns.length];
      for ( int i = 0; i < texts.length; i++ )
      {
        texts[i] = item.getText( i );
      }
      return texts;
    } );
  }

  /**
   * Selects the row as a click does, opens the table's context menu and runs its item as a click
   * does; false when the item is disabled, null when the menu has no such item. A dialog the item
   * opens must be answered (answer()) or be opened through open().
   */
  static Boolean menu( String[] aColumns, int aColumn, String aText, String aLabel ) throws Exception
  {
    return ui( () -> {
      // The row must be listed; otherwise item is null and getParent() throws.
      TableItem item = item( aColumns, aColumn, aText );
      Table table = item.getParent();
      // SWT's setSelection does not notify listeners, so a Selection event is sent by hand for the
      // view's actions to see the row. Show is then sent so menu listeners can fill and enable the
      // items before they are read.
      table.setSelection( item );
      table.notifyListeners( SWT.Selection, new Event() );
      table.getMenu().notifyListeners( SWT.Show, new Event() );
      for ( MenuItem menuItem : table.getMenu().getItems() )
      {
        // Ampersands mark mnemonics in SWT menu labels, so they are stripped before the comparison
        // with the plain label.
        if ( menuItem.getText().replace( "&", "" ).equals( aLabel ) )
        {
          if ( menuItem.isEnabled() )
          {
            menuItem.notifyListeners( SWT.Selection, new Event() );
          }
          // Once the label matches, the result is the item's enabled state, whether or not the
          // item ran.
          return menuItem.isEnabled();
        }
      }
      return null;
    } );
  }

  /** The view's toolbar action with this text, once it is enabled; run it with click(). */
  static IAction toolbar( String aView, String aText ) throws Exception
  {
    IAction action = ui( () -> {
      // findView gives null for a view that is not open, so the view must have been shown before
      // this is called.
      IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView( aView );
      for ( IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems() )
      {
        if ( item instanceof ActionContributionItem && aText.equals( ( (ActionContributionItem) item ).getAction().getText() ) )
        {
          return ( (ActionContributionItem) item ).getAction();
        }
      }
      // The error is thrown inside ui(), so a misnamed action fails with its label and its view
      // id.
      throw new AssertionError( "No " + aText + " in the toolbar of " + aView );
    } );
    // The wait happens outside ui(), so the UI thread is not held while the action becomes
    // enabled.
    waitFor( aText + " enabled", () -> action.isEnabled() );
    return action;
  }

  /** Runs the action as its toolbar button does. */
  static void click( IAction aAction )
  {
    // runWithEvent is what a toolbar button calls; an empty Event is passed for the press.
    aAction.runWithEvent( new Event() );
  }

  /** Does the action later on the UI thread and returns the dialog of that type it opens. */
  static Shell open( Action aAction, Class<?> aDialog ) throws Exception
  {
    // asyncExec returns at once, so a modal dialog the action opens does not block this thread.
    // Exceptions are wrapped because a Runnable cannot throw checked ones.
    Display.getDefault().asyncExec( () -> {
      try
      {
        aAction.run();
      }
      catch ( Exception e )
      {
        throw new RuntimeException( e );
      }
    } );
    AtomicReference<Shell> found = new AtomicReference<Shell>();
    // Each poll scans every shell on the UI thread for a visible one whose data is an instance of
    // the dialog class; JFace windows put themselves in their shell's data. Once found is set, it
    // stays set.
    waitFor( "the " + aDialog.getSimpleName(), () -> ui( () -> {
      for ( Shell shell : Display.getDefault().getShells() )
      {
        if ( shell.isVisible() && aDialog.isInstance( shell.getData() ) )
        {
          found.set( shell );
        }
      }
      return found.get() != null;
    } ) );
    return found.get();
  }

  /** An action that may throw, for open(). */
  interface Action
  {
    void run() throws Exception;
  }

  private static TableItem item( String[] aColumns, int aColumn, String aText )
  {
    // All tables in the workbench window are searched by header, so the view need not be active.
    // The first row whose text in the column equals the text exactly is returned.
    for ( TableItem item : table( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), aColumns ).getItems() )
    {
      if ( item.getText( aColumn ).equals( aText ) )
      {
        return item;
      }
    }
    return null;
  }

  /** The table under the parent with these column headers. */
  private static Table table( Composite aParent, String[] aColumns )
  {
    for ( Control child : aParent.getChildren() )
    {
      // The search is depth first, and a table matches only if its headers equal the array in both
      // count and order.
      if ( child instanceof Table && Arrays.equals( aColumns, Arrays.stream( ( (Table) child ).getColumns() ).map( TableColumn::getText ).toArray() ) )
      {
        return (Table) child;
      }
      // Only composites are searched further; the first table found below a child ends the search.
      Table found = child instanceof Composite ? table( (Composite) child, aColumns ) : null;
      if ( found != null )
      {
        return found;
      }
    }
    return null;
  }

  /** Selects the combo's item that starts with the text, as the user does. */
  private static void choose( Combo aCombo, String aText )
  {
    for ( int i = 0; i < aCombo.getItemCount(); i++ )
    {
      // The first item that starts with the text wins, so an id matches a label with more text
      // after it. select() does not notify listeners, so a Selection event is sent as the user's
      // choice would send it.
      if ( aCombo.getItem( i ).startsWith( aText ) )
      {
        aCombo.select( i );
        aCombo.notifyListeners( SWT.Selection, new Event() );
        return;
      }
    }
    // When nothing matches, the failure lists every item the combo offered.
    throw new AssertionError( aText + " not in " + Arrays.toString( aCombo.getItems() ) );
  }

}
