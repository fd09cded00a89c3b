/*
 * Checks the instance monitor's actions, update job, label provider, table columns and
 * terminated-instance filter directly. The instances are built here rather than fetched from EC2,
 * and each test that needs widgets works in a throwaway Shell on the UI thread. Five constants
 * cover running with a public DNS name, running without one, pending, shutting-down and
 * terminated. Each test selects or feeds them and reads enablement, schedule delays, labels,
 * images or item counts.
 */
package com.talleno.studio.tests.instancemonitor;

import static com.talleno.studio.tests.Support.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.instancemonitor.InstanceMonitorPlugin;
import com.talleno.studio.instancemonitor.InstanceMonitorPreferenceConstants;
import com.talleno.studio.instancemonitor.actions.CopyInstanceIdAction;
import com.talleno.studio.instancemonitor.actions.CopyPublicDNSAction;
import com.talleno.studio.instancemonitor.actions.RebootInstanceAction;
import com.talleno.studio.instancemonitor.actions.ShowTerminatedAction;
import com.talleno.studio.instancemonitor.actions.TerminateInstanceAction;
import com.talleno.studio.instancemonitor.views.InstanceLabelLabelProvider;
import com.talleno.studio.instancemonitor.views.InstanceMonitorTableColumns;
import com.talleno.studio.instancemonitor.views.TerminatedInstanceFilter;
import com.talleno.studio.instancemonitor.views.UpdateInstancesJob;
import com.xerox.amazonws.ec2.InstanceType;
import com.xerox.amazonws.ec2.ReservationDescription;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * The rules the instance monitor's jobs rest on, with instances made here and a real display:
 * which states the actions take, which make the update job poll sooner, what the table shows and
 * the filter of terminated instances.
 */
public class InstanceRulesTest
{
  /**
   * Only RUNNING has a public DNS name. instance() gives a private name only when a public one is
   * given, so NO_DNS lacks both.
   */
  private static final Instance RUNNING = instance( "i-00000001", "running", "ec2-198-51-100-1.compute-1.amazonaws.com" );
  private static final Instance NO_DNS = instance( "i-00000002", "running", "" );
  private static final Instance PENDING = instance( "i-00000003", "pending", "" );
  private static final Instance STOPPING = instance( "i-00000004", "shutting-down", "" );
  private static final Instance TERMINATED = instance( "i-00000005", "terminated", "" );

  @Test
  public void actionsTakeOnlyTheStatesTheyActOn() throws Exception
  {
    ui( () -> {
      Shell shell = new Shell();
      try
      {
        TableViewer viewer = new TableViewer( shell );
        viewer.setContentProvider( new ArrayContentProvider() );
        viewer.setInput( List.of( RUNNING, NO_DNS, PENDING, STOPPING, TERMINATED ) );
        // The order of the actions fixes the result string: terminate, reboot, copy id, copy
        // public DNS.
        IAction[] actions = { new TerminateInstanceAction( viewer, null ), new RebootInstanceAction( viewer, null ),
            new CopyInstanceIdAction( viewer, null ), new CopyPublicDNSAction( viewer, null ) };
        // enabled() writes + or - per action in that order, so "+---" for PENDING means only
        // terminate is enabled.
        assertEquals( "++++", enabled( viewer, actions, RUNNING ) );
        assertEquals( "+---", enabled( viewer, actions, PENDING ) );
        assertEquals( "----", enabled( viewer, actions, STOPPING, TERMINATED ) );
        assertEquals( "terminate and reboot take the running one; a copy wants one instance", "++--",
            enabled( viewer, actions, RUNNING, TERMINATED ) );
        // Without a public DNS name, only the DNS copy is disabled.
        assertEquals( "+++-", enabled( viewer, actions, NO_DNS ) );
      }
      finally
      {
        shell.dispose();
      }
    } );
  }

  @Test
  public void theJobPollsSoonerWhileAnInstanceChangesState() throws Exception
  {
    // The delay method is private, so it is called by reflection; invoke boxes the int, and the
    // result is compared as an Integer.
    Method delay = UpdateInstancesJob.class.getDeclaredMethod( "computeScheduleDelay", Collection.class );
    delay.setAccessible( true );
    UpdateInstancesJob job = new UpdateInstancesJob( null );
    // The delay is 60000 when no instance is pending or shutting down, an empty list included. It
    // drops to 10000 as soon as one instance is in either of those states.
    assertEquals( 60000, delay.invoke( job, List.of( RUNNING, TERMINATED ) ) );
    assertEquals( 60000, delay.invoke( job, List.of() ) );
    assertEquals( 10000, delay.invoke( job, List.of( RUNNING, PENDING ) ) );
    assertEquals( 10000, delay.invoke( job, List.of( STOPPING, TERMINATED ) ) );
  }

  @Test
  public void theTableShowsEachValueUnderItsHeaderAndTheStateBullet() throws Exception
  {
    ui( () -> {
      Shell shell = new Shell();
      try
      {
        Table table = new Table( shell, 0 );
        // Each header is paired with the label for the same index, so any mismatch between header
        // order and label order shows as a wrong pair. Column 0 has an empty header and empty
        // text.
        new InstanceMonitorTableColumns().createColumns( table );
        InstanceLabelLabelProvider labels = new InstanceLabelLabelProvider();
        List<String> cells = new ArrayList<String>();
        for ( int n = 0; n < table.getColumnCount(); n++ )
        {
          cells.add( table.getColumn( n ).getText() + "=" + labels.getColumnText( RUNNING, n ) );
        }
        assertEquals( List.of( "=", "Instance ID=i-00000001", "State=running", "Image=ami-2b5fba42", "Kernel=aki-a71cf9ce",
            "Ramdisk=ari-a51cf9cc", "Availability Zone=us-east-1a", "Public DNS=ec2-198-51-100-1.compute-1.amazonaws.com" ), cells );
        // Images appear only in column 0. Running, terminated and pending each get a different
        // one, while shutting-down shares pending's, all compared by identity.
        assertNull( labels.getColumnImage( RUNNING, 1 ) );
        assertNotSame( labels.getColumnImage( RUNNING, 0 ), labels.getColumnImage( TERMINATED, 0 ) );
        assertNotSame( labels.getColumnImage( RUNNING, 0 ), labels.getColumnImage( PENDING, 0 ) );
        assertNotSame( labels.getColumnImage( TERMINATED, 0 ), labels.getColumnImage( PENDING, 0 ) );
        assertSame( labels.getColumnImage( PENDING, 0 ), labels.getColumnImage( STOPPING, 0 ) );
      }
      finally
      {
        shell.dispose();
      }
    } );
  }

  @Test
  public void terminatedInstancesShowOnlyWhenChosenAndTheChoiceIsKept() throws Exception
  {
    List<IStatus> logged = new ArrayList<IStatus>();
    // The listener collects anything logged while the closed view's filter is changed; that list
    // must stay empty.
    ILogListener log = ( aStatus, aPlugin ) -> logged.add( aStatus );
    ui( () -> {
      ShowTerminatedAction show = new ShowTerminatedAction();
      Shell shell = new Shell();
      try
      {
        TableViewer viewer = new TableViewer( shell );
        viewer.setContentProvider( new ArrayContentProvider() );
        viewer.setFilters( new ViewerFilter[] { new TerminatedInstanceFilter( viewer ) } );
        viewer.setInput( List.of( RUNNING, TERMINATED ) );
        assertFalse( show.isChecked() );
        // By default the filter hides the terminated instance, leaving 1 of the 2 items.
        assertEquals( 1, viewer.getTable().getItemCount() );
        // As the view menu runs a check box item
        show.setChecked( true );
        show.run();
        assertEquals( 2, viewer.getTable().getItemCount() );
        // The choice is stored, so a new action starts checked; finally resets the preference so
        // other tests start unchecked.
        assertTrue( "kept for the next view", new ShowTerminatedAction().isChecked() );

        // A closed view's filter is left out of later changes
        shell.dispose();
        Platform.addLogListener( log );
        // Unchecking after the shell, and so the viewer, is disposed must not log anything.
        show.setChecked( false );
        show.run();
      }
      finally
      {
        Platform.removeLogListener( log );
        // Disposing an already disposed SWT shell does nothing, so this is harmless after the
        // earlier dispose.
        shell.dispose();
        InstanceMonitorPlugin.getDefault().getPreferenceStore().setValue( InstanceMonitorPreferenceConstants.P_SHOW_TERMINATED, false );
      }
    } );
    // The check runs after the listener has been removed, outside the UI call.
    assertEquals( List.of(), logged );
  }

  private static String enabled( TableViewer aViewer, IAction[] aActions, Instance... aSelected )
  {
    // A StructuredSelection of several instances lets the actions see a multiple selection.
    aViewer.setSelection( new StructuredSelection( aSelected ) );
    StringBuilder result = new StringBuilder();
    for ( IAction action : aActions )
    {
      result.append( action.isEnabled() ? '+' : '-' );
    }
    return result.toString();
  }

  private static Instance instance( String aId, String aState, String aDns )
  {
    String privateDns = aDns.isEmpty() ? "" : "ip-10-0-0-1.ec2.internal";
    // Instance is an inner class, so a ReservationDescription is made first; the five constants
    // share every value except id, state and DNS names.
    return new ReservationDescription( "request", "123456789012", "r-00000001" ).new Instance( "ami-2b5fba42", aId, privateDns,
        aDns, aState, 0, "", null, InstanceType.DEFAULT, null, "us-east-1a", "aki-a71cf9ce", "ari-a51cf9cc", null, false );
  }
}
