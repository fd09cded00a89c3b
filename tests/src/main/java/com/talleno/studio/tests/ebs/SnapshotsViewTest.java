/*
 * Exercises the Snapshots view through the workbench. Each test connects, opens the Volumes view
 * and then the Snapshots view, drives the Snapshots view's toolbar Refresh and its context menu,
 * and checks its rows against the EBS service. The row lookup, menu, toolbar and wait helpers come
 * from VolumesViewTest. Those helpers find the table by its column headers, so SNAPSHOT_COLUMNS
 * must match the view's headers exactly and in order.
 */
package com.talleno.studio.tests.ebs;

import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.serviceKeepsRefreshOf;
import static com.talleno.studio.tests.Support.showView;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static com.talleno.studio.tests.ebs.VolumesViewTest.SNAPSHOTS;
import static com.talleno.studio.tests.ebs.VolumesViewTest.SNAPSHOT_COLUMNS;
import static com.talleno.studio.tests.ebs.VolumesViewTest.VOLUMES;
import static com.talleno.studio.tests.ebs.VolumesViewTest.available;
import static com.talleno.studio.tests.ebs.VolumesViewTest.click;
import static com.talleno.studio.tests.ebs.VolumesViewTest.completedSnapshot;
import static com.talleno.studio.tests.ebs.VolumesViewTest.menu;
import static com.talleno.studio.tests.ebs.VolumesViewTest.row;
import static com.talleno.studio.tests.ebs.VolumesViewTest.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.tests.Support.Answer;

import java.util.List;

import org.eclipse.jface.action.IAction;

import org.junit.Before;
import org.junit.Test;

/**
 * The Snapshots view against the EC2 stand-in: its list and deleting through its context menu.
 */
public class SnapshotsViewTest
{
  @Before
  public void connectAndOpen() throws Exception
  {
    connect();
    showView( VOLUMES );
    showView( SNAPSHOTS );
  }

  @Test
  public void aClosedViewLeavesTheServiceWithoutItsRefresh() throws Exception
  {
    assertFalse( serviceKeepsRefreshOf( showView( SNAPSHOTS ) ) );
  }

  @Test
  public void refreshListsTheSnapshotsAndFollowsOneThatIsPending() throws Exception
  {
    String volume = available( 1, "us-east-1a" );
    // The snapshot is made straight through the service, not through the view, so it shows in the
    // table only after Refresh has run.
    String id = AWSPlugin.getAWS().getEBSService().createSnapshot( volume ).getSnapshotId();
    IAction refresh = toolbar( SNAPSHOTS, "Refresh" );
    ui( () -> click( refresh ) );
    // Column 0 of SNAPSHOT_COLUMNS is Id, and row() gives null until the table holds a row with
    // that id.
    waitFor( "the new snapshot", () -> row( SNAPSHOT_COLUMNS, 0, id ) != null );
    String[] row = row( SNAPSHOT_COLUMNS, 0, id );
    // Columns 1 and 2 are Volume and Status; when the row first appears its status must still read
    // PENDING.
    assertEquals( List.of( volume, "PENDING" ), List.of( row[1], row[2] ) );
    assertFalse( row[3].isEmpty() );
    // No second Refresh is run, so the row must turn COMPLETED by itself; Progress, column 4, must
    // then read 100%.
    waitFor( "the snapshot completed", () -> "COMPLETED".equals( row( SNAPSHOT_COLUMNS, 0, id )[2] ) );
    assertEquals( "100%", row( SNAPSHOT_COLUMNS, 0, id )[4] );
  }

  @Test
  public void deleteRemovesTheSelectedSnapshotOnceConfirmed() throws Exception
  {
    String id = completedSnapshot( available( 1, "us-east-1a" ) );
    // The row must be present and read COMPLETED before the menu is used, so the delete acts on
    // the listed, completed snapshot.
    waitFor( "the snapshot listed completed", () -> row( SNAPSHOT_COLUMNS, 0, id ) != null && "COMPLETED".equals( row( SNAPSHOT_COLUMNS, 0, id )[2] ) );
    // The answer is set up before the menu runs, because the confirmation dialog opens inside the
    // menu item's selection; confirm.text() then gives the message it showed.
    Answer confirm = answer( "OK" );
    assertTrue( menu( SNAPSHOT_COLUMNS, 0, id, "Delete..." ) );
    assertTrue( confirm.text(), confirm.text().contains( "Are you sure you want to delete snapshot: " + id + "?" ) );
    waitFor( "the snapshot gone", () -> row( SNAPSHOT_COLUMNS, 0, id ) == null );
    // After the row is gone from the table, the service itself must no longer list the id.
    assertTrue( AWSPlugin.getAWS().getEBSService().describeSnapshots().stream().noneMatch( s -> s.getSnapshotId().equals( id ) ) );
  }
}
