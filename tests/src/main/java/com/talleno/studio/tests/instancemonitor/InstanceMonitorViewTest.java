/*
 * Drives the instance monitor view against EC2 through the workbench. It starts instances either
 * through the program's instance service or through a separate Jec2 client, then checks the
 * table's cells, the context-menu actions, the clipboard contents and the red error text. The
 * view's TableViewer is reached through the site's selection provider, and rows are matched by the
 * instance id in column 1. The public static helpers launchOutside(), ec2(), running() and cell()
 * take the view as a parameter, so other tests can use them.
 */
package com.talleno.studio.tests.instancemonitor;

import static com.talleno.studio.tests.Support.ACCESS_KEY;
import static com.talleno.studio.tests.Support.SECRET_KEY;
import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.showView;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.InstanceStartConfiguration;
import com.talleno.studio.tests.Support.Answer;
import com.xerox.amazonws.ec2.InstanceType;
import com.xerox.amazonws.ec2.Jec2;
import com.xerox.amazonws.ec2.LaunchConfiguration;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.Before;
import org.junit.Test;

/**
 * The instance monitor view against the EC2 stand-in: its list, its toolbar, context menu and the
 * instances the program launches.
 */
public class InstanceMonitorViewTest
{
  private static final String VIEW = "com.talleno.cloudtools.instancemonitor.monitorview";
  private static final String IMAGE = "ami-2b5fba42";

  private IViewPart m_View;
  private TableViewer m_Viewer;

  @Before
  public void open() throws Exception
  {
    connect();
    m_View = showView( VIEW );
    // The selection provider is expected to be the view's TableViewer; menu() and the error test
    // both use it.
    m_Viewer = (TableViewer) m_View.getSite().getSelectionProvider();
  }

  @Test
  public void listsTheInstancesOnRefreshAndFollowsTheirStates() throws Exception
  {
    String id = launchOutside();
    // The first toolbar item is taken as Refresh.
    ActionContributionItem refresh = (ActionContributionItem) m_View.getViewSite().getActionBars().getToolBarManager().getItems()[0];
    ui( () -> refresh.getAction().run() );
    // The instance was launched outside the program, so it shows only after Refresh; column 2 is
    // State and is polled until it reads running.
    waitFor( id + " running", () -> "running".equals( cell( m_View, id, 2 ) ) );
    assertEquals( IMAGE, cell( m_View, id, 3 ) );
    // Columns 3 to 7 are Image, Kernel, Ramdisk, Availability Zone and Public DNS, the same order
    // InstanceRulesTest checks against the headers.
    assertEquals( "aki-a71cf9ce", cell( m_View, id, 4 ) );
    assertEquals( "ari-a51cf9cc", cell( m_View, id, 5 ) );
    assertTrue( cell( m_View, id, 6 ).startsWith( "us-east-1" ) );
    // The public DNS must follow the pattern with a run of digits in its last address part, and
    // the message shows the actual value on failure.
    assertTrue( cell( m_View, id, 7 ), cell( m_View, id, 7 ).matches( "ec2-198-51-100-\\d+\\.compute-1\\.amazonaws\\.com" ) );
  }

  @Test
  public void anInstanceLaunchedInTheProgramIsListed() throws Exception
  {
    // The ids listed before and after the start are compared to find the new one, since
    // startInstance's result is not used.
    List<String> before = ids( AWSPlugin.getAWS().getInstanceService().describeInstances() );
    InstanceStartConfiguration configuration = new InstanceStartConfiguration();
    configuration.setImageId( IMAGE );
    configuration.setInstanceType( InstanceType.DEFAULT );
    configuration.setMinimumInstances( 1 );
    configuration.setMaximumInstances( 1 );
    configuration.setSecurityGroups( new ArrayList<String>() );
    AWSPlugin.getAWS().getInstanceService().startInstance( configuration );
    List<String> launched = ids( AWSPlugin.getAWS().getInstanceService().describeInstances() );
    launched.removeAll( before );
    // No Refresh is run, so an instance started through the program's own service must appear in
    // the view by itself.
    waitFor( "the new instance", () -> cell( m_View, launched.get( 0 ), 2 ) != null );
  }

  @Test
  public void terminateAsksThenTheInstanceShutsDownAndIsHidden() throws Exception
  {
    // running() leaves the instance selected, and the menu items act on that selection.
    String id = running( m_View );
    Answer confirm = answer( "OK" );
    // menu() touches widgets, so it runs inside ui(). The answer is set up first because the
    // confirmation opens from the item's selection.
    ui( () -> menu( "Terminate", true ) );
    assertTrue( confirm.text().contains( "Are you sure you want to terminate this instance?" ) );
    waitFor( id + " shutting down", () -> "shutting-down".equals( cell( m_View, id, 2 ) ) );
    // Once the instance is terminated the view hides it, so cell() gives null.
    waitFor( id + " terminated and hidden", () -> cell( m_View, id, 2 ) == null );
  }

  @Test
  public void rebootIsSentOnlyOnceConfirmed() throws Exception
  {
    String id = running( m_View );
    // The EC2 log is expected beside the file named by the tests.talkback property, and each
    // accepted reboot adds a line ending in "RebootInstances OK".
    Path log = Path.of( System.getProperty( "tests.talkback" ) ).resolveSibling( "ec2.log" );
    // Counting before the attempts makes the check relative, so earlier reboots in the log do not
    // matter.
    long sent = reboots( log );
    // The first attempt is cancelled and must send nothing. The second is confirmed and must raise
    // the count by exactly one, for example from 3 to 4.
    Answer cancel = answer( "Cancel" );
    ui( () -> menu( "Reboot", true ) );
    assertTrue( cancel.text().contains( "Are you sure you want to reboot this instance?" ) );
    Answer confirm = answer( "OK" );
    ui( () -> menu( "Reboot", true ) );
    confirm.text();
    waitFor( "the reboot", () -> reboots( log ) == sent + 1 );
    assertEquals( "running", cell( m_View, id, 2 ) );
  }

  @Test
  public void copyActionsPutTheValuesOnTheClipboard() throws Exception
  {
    String id = running( m_View );
    // The private DNS name is read through the separate client, since the table has no column for
    // it.
    String privateDns = ec2().describeInstances( new String[] { id } ).get( 0 ).getInstances().get( 0 ).getPrivateDnsName();
    assertEquals( id, copy( "Copy Instance ID to Clipboard" ) );
    assertEquals( cell( m_View, id, 7 ), copy( "Copy Public DNS Name to Clipboard" ) );
    assertEquals( privateDns, copy( "Copy Private DNS Name to Clipboard" ) );
  }

  @Test
  public void anEC2ErrorShowsAsRedText() throws Exception
  {
    IPreferenceStore store = AWSPlugin.getDefault().getPreferenceStore();
    String host = System.getProperty( "aws.host" );
    // The old host is kept so that finally can restore it.
    System.setProperty( "aws.host", "nowhere.invalid" );
    try
    {
      // New keys rebuild the clients, now for a host that cannot be found, and refresh the view.
      ui( () -> store.setValue( "credentials_accesskey", "other" ) );
      waitFor( "the error text", () -> ui( () -> {
        // The message is searched from two composites above the table. It counts only when it is
        // red and its text names the unreachable host.
        FormText text = message( m_Viewer.getControl().getParent().getParent() );
        return text != null && text.getForeground().equals( Display.getDefault().getSystemColor( SWT.COLOR_RED ) )
            && text( text ).contains( "nowhere.invalid" );
      } ) );
    }
    finally
    {
      System.setProperty( "aws.host", host );
      // Restoring the original key rebuilds the clients for the real host; the test then waits for
      // the table to show again.
      ui( () -> store.setValue( "credentials_accesskey", ACCESS_KEY ) );
    }
    waitFor( "the list again", () -> ui( () -> m_Viewer.getControl().isVisible() ) );
  }

  /** Launches an instance through a client of the test's own, so the program is not told. */
  public static String launchOutside() throws Exception
  {
    // A client that the program does not own launches the instance, so the view learns of it only
    // by polling or Refresh.
    return ec2().runInstances( new LaunchConfiguration( IMAGE ) ).getInstances().get( 0 ).getInstanceId();
  }

  public static Jec2 ec2()
  {
    // A new client is made on each call, using the test keys, true for a secure connection, and
    // the host from the aws.host property at that moment.
    return new Jec2( ACCESS_KEY, SECRET_KEY, true, System.getProperty( "aws.host" ) );
  }

  /** A new instance, running in the instance monitor and selected there. */
  public static String running( IViewPart aMonitor ) throws Exception
  {
    String id = launchOutside();
    // Each poll runs Refresh, then sleeps one second before reading the State cell, giving the
    // refresh time to reach the table.
    waitFor( id + " running", () -> {
      ui( () -> ( (ActionContributionItem) aMonitor.getViewSite().getActionBars().getToolBarManager().getItems()[0] ).getAction().run() );
      Thread.sleep( 1000 );
      return "running".equals( cell( aMonitor, id, 2 ) );
    } );
    ui( () -> {
      TableViewer viewer = (TableViewer) aMonitor.getSite().getSelectionProvider();
      for ( TableItem item : viewer.getTable().getItems() )
      {
        if ( item.getText( 1 ).equals( id ) )
        {
          // The row's data element is selected through the viewer, so the view's actions see the
          // instance as a selection change.
          viewer.setSelection( new StructuredSelection( item.getData() ) );
        }
      }
    } );
    return id;
  }

  /** The instance monitor's text of the instance in this column, null when it is not listed. */
  public static String cell( IViewPart aMonitor, String aId, int aColumn ) throws Exception
  {
    return ui( () -> {
      for ( TableItem item : ( (TableViewer) aMonitor.getSite().getSelectionProvider() ).getTable().getItems() )
      {
        // Column 1 holds the instance id, and an id that is not listed gives null.
        if ( item.getText( 1 ).equals( aId ) )
        {
          return item.getText( aColumn );
        }
      }
      return null;
    } );
  }

  private static List<String> ids( List<Instance> aInstances )
  {
    List<String> ids = new ArrayList<String>();
    for ( Instance instance : aInstances )
    {
      ids.add( instance.getInstanceId() );
    }
    return ids;
  }

  /** Opens the context menu as the table would and returns whether the item is enabled, choosing it if asked. */
  private boolean menu( String aText, boolean aChoose )
  {
    Menu menu = m_Viewer.getControl().getMenu();
    // Show lets menu listeners update the items, and Hide closes the menu again afterwards. Labels
    // are compared exactly, with no mnemonic stripping, and enabled stays false when no item has
    // the text.
    menu.notifyListeners( SWT.Show, new Event() );
    boolean enabled = false;
    for ( MenuItem item : menu.getItems() )
    {
      if ( item.getText().equals( aText ) )
      {
        enabled = item.isEnabled();
        if ( aChoose && enabled )
        {
          item.notifyListeners( SWT.Selection, new Event() );
        }
      }
    }
    menu.notifyListeners( SWT.Hide, new Event() );
    return enabled;
  }

  private String copy( String aItem ) throws Exception
  {
    return ui( () -> {
      assertTrue( aItem, menu( aItem, true ) );
      // A new Clipboard reads the text the copy action placed, and it is disposed because it holds
      // a native resource.
      Clipboard clipboard = new Clipboard( Display.getDefault() );
      try
      {
        return (String) clipboard.getContents( TextTransfer.getInstance() );
      }
      finally
      {
        clipboard.dispose();
      }
    } );
  }

  private static long reboots( Path aLog ) throws Exception
  {
    // The whole log is read on each call, so waitFor can poll it until the count changes.
    return Files.readAllLines( aLog ).stream().filter( line -> line.endsWith( "RebootInstances OK" ) ).count();
  }

  /** The visible message text of the view, or null while the list shows. */
  private static FormText message( Composite aParent )
  {
    for ( Control child : aParent.getChildren() )
    {
      if ( child instanceof FormText && child.isVisible() )
      {
        return (FormText) child;
      }
      // Only visible composites are searched, so a message hidden while the list shows is not
      // found.
      FormText found = child instanceof Composite && child.isVisible() ? message( (Composite) child ) : null;
      if ( found != null )
      {
        return found;
      }
    }
    return null;
  }

  private static String text( FormText aText ) throws Exception
  {
    // The text is read from FormText's private model field by reflection and from that object's
    // getAccessibleText method, so it depends on that field's name inside the forms library.
    Field model = FormText.class.getDeclaredField( "model" );
    model.setAccessible( true );
    Object value = model.get( aText );
    return (String) value.getClass().getMethod( "getAccessibleText" ).invoke( value );
  }
}
