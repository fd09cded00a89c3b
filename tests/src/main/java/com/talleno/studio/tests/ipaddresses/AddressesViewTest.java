package com.talleno.studio.tests.ipaddresses;

import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.showView;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static com.talleno.studio.tests.instancemonitor.InstanceMonitorViewTest.cell;
import static com.talleno.studio.tests.instancemonitor.InstanceMonitorViewTest.ec2;
import static com.talleno.studio.tests.instancemonitor.InstanceMonitorViewTest.launchOutside;
import static com.talleno.studio.tests.instancemonitor.InstanceMonitorViewTest.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.ipaddresses.actions.AssociateAddressAction;
import com.talleno.studio.ipaddresses.actions.DisassociateAddressAction;
import com.talleno.studio.tests.Support.Answer;
import com.xerox.amazonws.ec2.AddressInfo;
import com.xerox.amazonws.ec2.InstanceType;
import com.xerox.amazonws.ec2.ReservationDescription;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The elastic IP addresses view and its actions on the instance monitor's menu, against the EC2
 * stand-in.
 */
public class AddressesViewTest
{
  private static final String VIEW = "com.talleno.studio.ipaddresses.view";
  private static final String MONITOR = "com.talleno.cloudtools.instancemonitor.monitorview";

  private IViewPart m_View;
  private TableViewer m_Viewer;
  private IViewPart m_Monitor;
  private TableViewer m_Instances;

  @Before
  public void open() throws Exception
  {
    connect();
    m_Monitor = showView( MONITOR );
    m_Instances = (TableViewer) m_Monitor.getSite().getSelectionProvider();
    m_View = showView( VIEW );
    m_Viewer = (TableViewer) m_View.getSite().getSelectionProvider();
  }

  /** The stand-in allows five addresses: each test gives back what it took. */
  @After
  public void releaseAll() throws Exception
  {
    for ( AddressInfo address : ec2().describeAddresses( (List<String>) null ) )
    {
      ec2().releaseAddress( address.getPublicIp() );
    }
  }

  @Test
  public void refreshListsTheAddressesWithTheirInstances() throws Exception
  {
    String id = launchOutside();
    String free = ec2().allocateAddress();
    String used = ec2().allocateAddress();
    waitFor( id + " running", () -> ec2().describeInstances( new String[] { id } ).get( 0 ).getInstances().get( 0 ).isRunning() );
    ec2().associateAddress( id, used );
    ui( () -> toolbar( m_View, 1 ).run() );
    waitFor( "both addresses", () -> id.equals( instanceOf( used ) ) && "".equals( instanceOf( free ) ) );
  }

  @Test
  public void allocateAddsTheNewAddress() throws Exception
  {
    assertEquals( "", instanceOf( allocate() ) );
  }

  @Test
  public void releaseAsksThenTheAddressIsGone() throws Exception
  {
    String ip = listed( ec2().allocateAddress() );
    Answer cancel = answer( "No" );
    ui( () -> choose( m_Viewer, "Release Address" ) );
    assertTrue( cancel.text().contains( "Are you sure you want to release this address?" ) );
    assertEquals( 1, ec2().describeAddresses( (List<String>) null ).size() );
    Answer confirm = answer( "Yes" );
    ui( () -> choose( m_Viewer, "Release Address" ) );
    confirm.text();
    assertTrue( ec2().describeAddresses( (List<String>) null ).isEmpty() );
    waitFor( ip + " gone", () -> instanceOf( ip ) == null );
  }

  @Test
  public void associateFromTheInstanceMenuMovesTheAddressAndTheDNS() throws Exception
  {
    // Allocated in the program: the menu keeps the addresses it was told of.
    String ip = allocate();
    String id = running( m_Monitor );
    assertFalse( ui( () -> associate( ip, true ) ) );
    waitFor( id + " beside " + ip, () -> id.equals( instanceOf( ip ) ) );
    waitFor( "the public DNS of " + ip, () -> dns( ip ).equals( cell( m_Monitor, id, 7 ) ) );
    assertTrue( "the current address is checked", ui( () -> associate( ip, false ) ) );
  }

  @Test
  public void disassociateAsksThenFreesTheAddress() throws Exception
  {
    String ip = ec2().allocateAddress();
    String id = running( m_Monitor );
    ec2().associateAddress( id, ip );
    ui( () -> toolbar( m_Monitor, 0 ).run() );
    waitFor( "the public DNS of " + ip, () -> dns( ip ).equals( cell( m_Monitor, id, 7 ) ) );
    Answer confirm = answer( "Yes" );
    ui( () -> choose( m_Instances, "Disassociate Address" ) );
    assertTrue( confirm.text().contains( "Are you sure you want to disassociate the address from this instance?" ) );
    waitFor( ip + " free", () -> "".equals( instanceOf( ip ) ) );
    waitFor( "a dynamic public DNS", () -> cell( m_Monitor, id, 7 ).startsWith( "ec2-198-51-100-" ) );
  }

  @Test
  public void terminatingTheInstanceFreesItsAddress() throws Exception
  {
    String ip = ec2().allocateAddress();
    String id = running( m_Monitor );
    ec2().associateAddress( id, ip );
    ui( () -> toolbar( m_View, 1 ).run() );
    waitFor( id + " beside " + ip, () -> id.equals( instanceOf( ip ) ) );
    Answer confirm = answer( "OK" );
    ui( () -> choose( m_Instances, "Terminate" ) );
    confirm.text();
    waitFor( ip + " free", () -> "".equals( instanceOf( ip ) ) );
  }

  @Test
  public void ec2ErrorsOfReleaseAndDisassociateShowInADialog() throws Exception
  {
    String ip = listed( ec2().allocateAddress() );
    ec2().releaseAddress( ip );
    answer( "Yes" );
    Answer error = answer( "OK" );
    ui( () -> choose( m_Viewer, "Release Address" ) );
    assertTrue( error.text(), error.text().contains( "Release address" ) && error.text().contains( "is not allocated" ) );

    running( m_Monitor );
    answer( "Yes" );
    error = answer( "OK" );
    ui( () -> choose( m_Instances, "Disassociate Address" ) );
    assertTrue( error.text(), error.text().contains( "Disassociate address" ) && error.text().contains( "is not allocated" ) );
  }

  @Test
  public void associateTakesLiveInstancesAndDisassociateRunningOnes() throws Exception
  {
    AssociateAddressAction associate = new AssociateAddressAction();
    DisassociateAddressAction disassociate = new DisassociateAddressAction();
    StringBuilder enabled = new StringBuilder();
    for ( String state : new String[] { "running", "pending", "shutting-down", "terminated" } )
    {
      StructuredSelection selection = new StructuredSelection( new ReservationDescription( "request", "123456789012", "r-00000001" ).new Instance(
          "ami-2b5fba42", "i-00000001", "", "", state, 0, "", null, InstanceType.DEFAULT, null, "us-east-1a", null, null, null, false ) );
      IAction action = new Action() {};
      associate.selectionChanged( action, selection );
      enabled.append( action.isEnabled() ? '+' : '-' );
      disassociate.selectionChanged( action, selection );
      enabled.append( action.isEnabled() ? '+' : '-' ).append( ' ' );
    }
    assertEquals( "++ +- -- -- ", enabled.toString() );
  }

  private static String dns( String aIp )
  {
    return "ec2-" + aIp.replace( '.', '-' ) + ".compute-1.amazonaws.com";
  }

  private static IAction toolbar( IViewPart aView, int aIndex )
  {
    return ( (ActionContributionItem) aView.getViewSite().getActionBars().getToolBarManager().getItems()[aIndex] ).getAction();
  }

  /** Allocates an address with the view's toolbar action and waits until the view lists it. */
  private String allocate() throws Exception
  {
    ui( () -> toolbar( m_View, 0 ).run() );
    String ip = ec2().describeAddresses( (List<String>) null ).get( 0 ).getPublicIp();
    waitFor( ip + " listed", () -> instanceOf( ip ) != null );
    return ip;
  }

  /** Refreshes the view until the address shows, then selects it. */
  private String listed( String aIp ) throws Exception
  {
    ui( () -> toolbar( m_View, 1 ).run() );
    waitFor( aIp + " listed", () -> instanceOf( aIp ) != null );
    ui( () -> {
      for ( TableItem item : m_Viewer.getTable().getItems() )
      {
        if ( item.getText( 0 ).equals( aIp ) )
        {
          m_Viewer.setSelection( new StructuredSelection( item.getData() ) );
        }
      }
    } );
    return aIp;
  }

  /** The instance column of the address's row ("" when free), or null when it is not listed. */
  private String instanceOf( String aIp ) throws Exception
  {
    return ui( () -> {
      for ( TableItem item : m_Viewer.getTable().getItems() )
      {
        if ( item.getText( 0 ).equals( aIp ) )
        {
          return item.getText( 1 );
        }
      }
      return null;
    } );
  }

  /** Opens the viewer's context menu as a right click would and chooses the enabled item with this text. */
  private static void choose( TableViewer aViewer, String aText )
  {
    Menu menu = aViewer.getControl().getMenu();
    menu.notifyListeners( SWT.Show, new Event() );
    MenuItem item = item( menu, aText );
    assertTrue( aText, item.isEnabled() );
    item.notifyListeners( SWT.Selection, new Event() );
    menu.notifyListeners( SWT.Hide, new Event() );
  }

  /** Opens Associate Address of the selected instance: whether the address is checked, choosing it if asked. */
  private boolean associate( String aIp, boolean aChoose )
  {
    Menu menu = m_Instances.getControl().getMenu();
    menu.notifyListeners( SWT.Show, new Event() );
    Menu addresses = item( menu, "Associate Address" ).getMenu();
    addresses.notifyListeners( SWT.Show, new Event() );
    MenuItem item = item( addresses, aIp );
    boolean checked = item.getSelection();
    if ( aChoose )
    {
      item.notifyListeners( SWT.Selection, new Event() );
    }
    addresses.notifyListeners( SWT.Hide, new Event() );
    menu.notifyListeners( SWT.Hide, new Event() );
    return checked;
  }

  private static MenuItem item( Menu aMenu, String aText )
  {
    for ( MenuItem item : aMenu.getItems() )
    {
      if ( item.getText().equals( aText ) )
      {
        return item;
      }
    }
    throw new AssertionError( "No item " + aText );
  }
}
