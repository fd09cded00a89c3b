/*
 * Drives the launch dialog both through the view's "Launch instances..." menu item and by opening
 * LaunchInstanceDialog directly. The first test fills the dialog, including a nested kernel
 * chooser, and then polls the instance service until the launched instances appear. The second
 * test reads the configuration that open returns. keyPairAndGroups runs once before either test
 * and creates the key pair and the security groups that both tests rely on.
 */
package com.talleno.studio.tests.amibrowser;

import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.controls;
import static com.talleno.studio.tests.Support.find;
import static com.talleno.studio.tests.Support.menuItem;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static com.talleno.studio.tests.amibrowser.ImageBrowserViewTest.select;
import static com.talleno.studio.tests.amibrowser.ImageBrowserViewTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.amibrowser.launch.LaunchInstanceDialog;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.InstanceStartConfiguration;
import com.talleno.studio.aws.internal.AWSServiceImpl;
import com.talleno.studio.tests.Support.Answer;
import com.xerox.amazonws.ec2.InstanceType;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Launching instances of a machine image through the launch dialog.
 */
public class LaunchInstanceTest
{
  /**
   * The key pair name also tells this class's instances apart in describeInstances.
   */
  private static final String KEY = "tests-launch-key";

  @BeforeClass
  public static void keyPairAndGroups() throws Exception
  {
    connect();
    AWSPlugin.getAWS().getKeyService().createKeyPair( KEY );
    AWSPlugin.getAWS().getSecurityService().createSecurityGroup( "tests-web", "web servers" );
    AWSPlugin.getAWS().getSecurityService().createSecurityGroup( "tests-db", "databases" );
  }

  @Test
  public void launchStartsInstancesWithTheSettingsOfTheDialog() throws Exception
  {
    AWSService aws = AWSPlugin.getAWS();
    Table table = table();
    waitFor( "the images", () -> ui( () -> table.getItemCount() ) > 0 );

    // The launch answer runs inside the dialog. It first arms an OK answer for the kernel chooser,
    // then presses the "..." button that opens that chooser.
    Answer launch = answer( "Launch", shell -> {
      answer( "OK", dialog -> {
        // Filters the kernels by "x86_64" and picks the first row; the kernel and ramdisk ids
        // asserted below come from that row.
        controls( dialog, Text.class ).get( 0 ).setText( "x86_64" );
        Table kernels = controls( dialog, Table.class ).get( 0 );
        kernels.setSelection( 0 );
        kernels.notifyListeners( SWT.Selection, new Event() );
      } );
      find( shell, "..." ).notifyListeners( SWT.Selection, new Event() );
      List<Combo> combos = controls( shell, Combo.class );
      // Combo order: instance type, availability zone, key pair.
      choose( combos.get( 0 ), "LARGE" );
      choose( combos.get( 1 ), "us-east-1c (available)" );
      choose( combos.get( 2 ), KEY );
      // The second spinner is the maximum count, set here to the two instances awaited below.
      controls( shell, Spinner.class ).get( 1 ).setSelection( 2 );
      org.eclipse.swt.widgets.List available = controls( shell, org.eclipse.swt.widgets.List.class ).get( 0 );
      // The first button beside the list of available groups adds the selected group to the chosen
      // ones.
      Button add = controls( available.getParent(), Button.class ).get( 0 );
      for ( String group : new String[] { "tests-web", "tests-db" } )
      {
        // Each group is selected with an event sent by hand and then added.
        available.setSelection( available.indexOf( group ) );
        available.notifyListeners( SWT.Selection, new Event() );
        add.notifyListeners( SWT.Selection, new Event() );
      }
      controls( shell, Text.class ).get( 3 ).setText( "role=web" );
    } );
    ui( () -> select( table, "ami-3c47a355" ) );
    ui( () -> menuItem( table, "Launch instances..." ).notifyListeners( SWT.Selection, new Event() ) );
    assertTrue( launch.text().startsWith( "Launch instances" ) );

    // The instances as the service lists them, for the instance monitor.
    List<Instance> started = new ArrayList<Instance>();
    // Polls until exactly two instances carry the test key; the list is cleared on each poll, so
    // instances are not counted twice.
    waitFor( "the started instances", () -> {
      started.clear();
      for ( Instance instance : aws.getInstanceService().describeInstances() )
      {
        if ( KEY.equals( instance.getKeyName() ) )
        {
          started.add( instance );
        }
      }
      return started.size() == 2;
    } );
    for ( Instance instance : started )
    {
      assertEquals( "ami-3c47a355", instance.getImageId() );
      assertEquals( InstanceType.LARGE, instance.getInstanceType() );
      assertEquals( "us-east-1c", instance.getAvailabilityZone() );
      assertEquals( "aki-b51cf9dc", instance.getKernelId() );
      assertEquals( "ari-a51cf9cc", instance.getRamdiskId() );
    }
    // The groups are read through the service implementation's EC2 client, then sorted so the
    // comparison does not depend on their order.
    List<String> groups = ( (AWSServiceImpl) aws ).getEC2().describeInstances( new String[] { started.get( 0 ).getInstanceId() } ).get( 0 ).getGroups();
    assertEquals( Arrays.asList( "tests-db", "tests-web" ), groups.stream().sorted().toList() );
  }

  @Test
  public void theDialogKeepsTheCountsInOrderAndBuildsTheConfigurationFromItsPages() throws Exception
  {
    InstanceStartConfiguration initial = new InstanceStartConfiguration();
    initial.setImageId( "ami-2b5fba42" );
    initial.setInstanceType( InstanceType.XLARGE );
    initial.setKeypairName( KEY );
    initial.setMinimumInstances( 2 );
    initial.setMaximumInstances( 4 );
    initial.setSecurityGroups( new ArrayList<String>( List.of( "default" ) ) );
    initial.setPublicNetworkAddress( false );
    initial.setKernelId( "aki-a71cf9ce" );
    initial.setRamdiskId( null );
    initial.setAvailabilityZone( "us-east-1b" );
    initial.setUserData( "first" );

    // Filled inside the dialog's answer, so each spinner's value is read right after the other
    // spinner changed.
    int[] counts = new int[4];
    Answer launch = answer( "Launch", shell -> {
      List<Spinner> spinners = controls( shell, Spinner.class );
      // Trace with min 2 and max 4: min 6 raises max to 6; max 3 then lowers min to 3; min 1
      // leaves max at 3. So counts is 6, 3, 3, 1.
      spinners.get( 0 ).setSelection( 6 );
      counts[0] = spinners.get( 1 ).getSelection();
      spinners.get( 1 ).setSelection( 3 );
      counts[1] = spinners.get( 0 ).getSelection();
      spinners.get( 0 ).setSelection( 1 );
      counts[2] = spinners.get( 1 ).getSelection();
      counts[3] = spinners.get( 0 ).getSelection();
    } );
    // open blocks in ui until Launch is pressed and returns the configuration built from the
    // pages.
    InstanceStartConfiguration built = ui( () -> new LaunchInstanceDialog( AWSPlugin.getAWS(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() ).open( initial ) );
    launch.text();
    assertEquals( "a minimum above the maximum raises it", 6, counts[0] );
    assertEquals( "a maximum below the minimum lowers it", 3, counts[1] );
    assertEquals( "a lower minimum leaves the maximum", 3, counts[2] );
    assertEquals( 1, counts[3] );

    assertEquals( "ami-2b5fba42", built.getImageId() );
    assertEquals( InstanceType.XLARGE, built.getInstanceType() );
    assertEquals( KEY, built.getKeypairName() );
    assertEquals( 1, built.getMinimumInstances() );
    assertEquals( 3, built.getMaximumInstances() );
    assertEquals( List.of( "default" ), new ArrayList<String>( built.getSecurityGroups() ) );
    assertFalse( built.isPublicNetworkAddress() );
    assertEquals( "aki-a71cf9ce", built.getKernelId() );
    // A null ramdisk comes back as an empty string, while the zone and key pair below come back as
    // null.
    assertEquals( "", built.getRamdiskId() );
    assertEquals( "us-east-1b", built.getAvailabilityZone() );
    assertEquals( "first", built.getUserData() );

    // "Any zone" and "No key pair" give no zone and no key pair.
    Answer any = answer( "Launch", shell -> {
      List<Combo> combos = controls( shell, Combo.class );
      choose( combos.get( 1 ), "Any zone" );
      choose( combos.get( 2 ), "No key pair" );
    } );
    // Opened again from the same initial configuration, so only the zone and key pair choices
    // differ from the first run.
    built = ui( () -> new LaunchInstanceDialog( AWSPlugin.getAWS(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() ).open( initial ) );
    any.text();
    assertNull( built.getAvailabilityZone() );
    assertNull( built.getKeypairName() );
  }

  /** Picks the combo's entry with this label, as choosing it in the list does. */
  private static void choose( Combo aCombo, String aLabel )
  {
    // select sends no Selection event in SWT, so the dialog's listeners are notified by hand.
    aCombo.select( aCombo.indexOf( aLabel ) );
    aCombo.notifyListeners( SWT.Selection, new Event() );
  }
}
