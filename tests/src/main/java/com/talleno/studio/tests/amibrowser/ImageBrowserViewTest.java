/*
 * Drives the machine image browser view against the connected image service. Each test connects,
 * opens the view through table(), then acts on the table, its toolbar or its menus inside ui
 * calls, and polls with waitFor until the view catches up. The expected data comes from the
 * service's describeImages, so the tests check what the table shows against the service's own
 * listing. The static helpers register, table, rows, id and select are also used by the other
 * image browser tests in this package.
 */
package com.talleno.studio.tests.amibrowser;

import static com.talleno.studio.tests.Support.ACCOUNT;
import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.controls;
import static com.talleno.studio.tests.Support.menuItem;
import static com.talleno.studio.tests.Support.showView;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.amibrowser.ImageBrowserPlugin;
import com.talleno.studio.amibrowser.ImageBrowserPreferenceConstants;
import com.talleno.studio.amibrowser.views.ImageBrowserView;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.ImageType;
import com.talleno.studio.tests.Support.Answer;
import com.xerox.amazonws.ec2.ImageDescription;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The machine image browser view: the images listed, its filter menu, and registering,
 * re-registering and unregistering images with their confirmations and error dialogs.
 */
public class ImageBrowserViewTest
{
  /**
   * Id of the view as shown through showView and found with findView.
   */
  static final String VIEW = "com.talleno.studio.amibrowser.browserview";

  @Test
  public void listsTheImagesByIdWithOwnOnesBoldAndMyShowsOnlyThose() throws Exception
  {
    connect();
    Table table = table();
    waitFor( "the images", () -> ui( () -> table.getItemCount() ) > 0 );
    // Registering through the service gives the account at least one image of its own, so the bold
    // and "My images" checks below have something to find.
    String manifest = register( "listed" );
    waitFor( "the registered image in the view", () -> ui( () -> rows( table ) ).containsValue( manifest ) );

    // A TreeMap keeps the ids in ascending string order, so comparing its keys with the rows' keys
    // also checks that the table is sorted by id.
    Map<String, String> owners = new TreeMap<String, String>();
    for ( ImageDescription image : AWSPlugin.getAWS().getImageService().describeImages( ImageType.AMI, false ) )
    {
      owners.put( image.getImageId(), image.getImageOwnerId() );
    }
    ui( () -> {
      assertEquals( "every machine image, sorted by id", new ArrayList<String>( owners.keySet() ), new ArrayList<String>( rows( table ).keySet() ) );
      for ( TableItem item : table.getItems() )
      {
        // Reads the bold bit of the id cell's font in column 1.
        boolean bold = ( item.getFont( 1 ).getFontData()[0].getStyle() & SWT.BOLD ) != 0;
        // A row must be bold exactly when the service reports the account as its owner.
        assertEquals( item.getText( 1 ), ACCOUNT.equals( owners.get( item.getText( 1 ) ) ), bold );
      }
    } );
    // Needs both own and foreign images; with only one kind, the bold and filter checks would pass
    // without telling the two apart.
    assertTrue( owners.containsValue( ACCOUNT ) && owners.values().stream().anyMatch( o -> !o.equals( ACCOUNT ) ) );

    // The account number as typed with dashes and spaces still picks out the own images.
    ui( () -> AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_accountid", "1234-5678 9012" ) );
    try
    {
      // filter checks the "My images" radio action and unchecks the others before running it, as a
      // click on the radio item would.
      ui( () -> filter( "My images" ).run() );
      ui( () -> {
        assertTrue( rows( table ).containsValue( manifest ) );
        for ( TableItem item : table.getItems() )
        {
          assertEquals( ACCOUNT, owners.get( item.getText( 1 ) ) );
        }
      } );
      ui( () -> filter( "All images" ).run() );
      // Back on "All images", the table must list every image again, as many rows as the service
      // lists.
      assertEquals( owners.size(), (int) ui( () -> table.getItemCount() ) );
    }
    finally
    {
      // Restores the filter and the account number even when an assertion failed, so later tests
      // start from the defaults.
      ui( () -> filter( "All images" ).run() );
      ui( () -> AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_accountid", ACCOUNT ) );
    }
  }

  @Test
  public void aClosedViewIsLeftOutOfLaterFilterAndAccountChanges() throws Exception
  {
    connect();
    table();
    // A CopyOnWriteArrayList because log listeners may be called from any thread while this thread
    // reads the list.
    List<IStatus> logged = new CopyOnWriteArrayList<IStatus>();
    ILogListener log = ( aStatus, aPlugin ) -> logged.add( aStatus );
    ui( () -> view().getSite().getPage().hideView( view() ) );
    // Added only after the view is hidden, so only what the two preference changes cause is
    // recorded.
    Platform.addLogListener( log );
    try
    {
      ui( () -> {
        ImageBrowserPlugin.getDefault().getPreferenceStore().setValue( ImageBrowserPreferenceConstants.P_FILTER_SELECTION, "MY" );
        AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_accountid", "999999999999" );
      } );
    }
    finally
    {
      // Removed before the defaults are restored, so the restoring changes are not recorded
      // either.
      Platform.removeLogListener( log );
      ui( () -> {
        ImageBrowserPlugin.getDefault().getPreferenceStore().setValue( ImageBrowserPreferenceConstants.P_FILTER_SELECTION, "ALL" );
        AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_accountid", ACCOUNT );
      } );
    }
    // Any status logged while the view was closed, such as an error from a listener still bound to
    // the disposed table, fails the test.
    assertEquals( List.of(), logged );
  }

  @Test
  public void registerReregisterAndUnregisterAfterConfirming() throws Exception
  {
    connect();
    Table table = table();
    // nanoTime makes the manifest unique, so an image left from an earlier run cannot satisfy the
    // waits.
    String manifest = "tests-bucket/registered-" + System.nanoTime() + ".manifest.xml";
    // Armed before the toolbar action runs, so the location dialog the action opens gets the
    // manifest typed in and is confirmed with OK.
    Answer location = answer( "OK", shell -> text( shell ).setText( manifest ) );
    ui( () -> toolbarAction( "Register image..." ).run() );
    location.text();
    waitFor( "the registered image", () -> ui( () -> rows( table ) ).containsValue( manifest ) );
    String first = ui( () -> id( table, manifest ) );

    Answer confirm = answer( "OK" );
    ui( () -> select( table, first ) );
    ui( () -> menuItem( table, "Re-register" ).notifyListeners( SWT.Selection, new Event() ) );
    assertTrue( confirm.text().contains( "Deregister the selected images and register their manifests again?" ) );
    // Re-registering deregisters the image and registers its manifest again, so success means the
    // same manifest listed under an id other than first.
    waitFor( "the image under a new id", () -> ui( () -> rows( table ) ).containsValue( manifest ) && !ui( () -> rows( table ) ).containsKey( first ) );
    String second = ui( () -> id( table, manifest ) );

    confirm = answer( "OK" );
    ui( () -> select( table, second ) );
    ui( () -> menuItem( table, "Unregister" ).notifyListeners( SWT.Selection, new Event() ) );
    assertTrue( confirm.text().contains( "Deregister the selected images?" ) );
    waitFor( "the image gone", () -> !ui( () -> rows( table ) ).containsValue( manifest ) );
    // Also checks the service, not only the table, to confirm that no image with this manifest
    // remains.
    for ( ImageDescription image : AWSPlugin.getAWS().getImageService().describeImages( ImageType.AMI, false ) )
    {
      assertFalse( image.getImageLocation().equals( manifest ) );
    }
  }

  @Test
  public void refusalsOfEC2AreShownInErrorDialogs() throws Exception
  {
    connect();
    Table table = table();
    waitFor( "the images", () -> ui( () -> table.getItemCount() ) > 0 );

    // "no-manifest" has no bucket/path.manifest.xml shape, so registering it has to fail with the
    // error checked below.
    Answer location = answer( "OK", shell -> text( shell ).setText( "no-manifest" ) );
    // Posted with asyncExec instead of run through ui, so this thread can go on to arm the answer
    // for the error dialog that the same run opens after the location dialog.
    Display.getDefault().asyncExec( () -> toolbarAction( "Register image..." ).run() );
    location.text();
    String error = answer( "OK" ).text();
    assertTrue( error, error.startsWith( "Registering the image failed" ) );
    assertTrue( error, error.contains( "The manifest location 'no-manifest' is not of the form bucket/path.manifest.xml" ) );

    // An image of another account cannot be deregistered.
    Answer confirm = answer( "OK" );
    // An image the service lists under another account, which the account may not deregister.
    ui( () -> select( table, "ami-2b5fba42" ) );
    Display.getDefault().asyncExec( () -> menuItem( table, "Unregister" ).notifyListeners( SWT.Selection, new Event() ) );
    confirm.text();
    error = answer( "OK" ).text();
    assertTrue( error, error.startsWith( "Unregistering the images failed" ) );
    assertTrue( error, error.contains( "Not authorized for image ami-2b5fba42" ) );
    // After the refusal the image must still be listed.
    assertTrue( ui( () -> rows( table ) ).containsKey( "ami-2b5fba42" ) );
  }

  /** Registers a new image of the account through the service and returns its manifest. */
  static String register( String aName ) throws Exception
  {
    // Same naming as in the tests above: a bucket prefix, the given name and nanoTime, so each
    // call gives a new manifest.
    String manifest = "tests-bucket/" + aName + "-" + System.nanoTime() + ".manifest.xml";
    AWSPlugin.getAWS().getImageService().registerImage( manifest );
    return manifest;
  }

  /** The view's table, once the view shows it. */
  static Table table() throws Exception
  {
    ImageBrowserView view = (ImageBrowserView) showView( VIEW );
    // Reads the view's private m_Viewer field by reflection, so renaming that field in the view
    // breaks every test that uses this helper.
    Field field = ImageBrowserView.class.getDeclaredField( "m_Viewer" );
    field.setAccessible( true );
    return ( (TableViewer) field.get( view ) ).getTable();
  }

  /** The rows shown, image id to manifest, in their order. */
  static Map<String, String> rows( Table aTable )
  {
    // A LinkedHashMap keeps the table's row order; a duplicate id would keep only its last
    // manifest.
    Map<String, String> rows = new LinkedHashMap<String, String>();
    for ( TableItem item : aTable.getItems() )
    {
      // Column 1 holds the image id and column 2 the manifest location.
      rows.put( item.getText( 1 ), item.getText( 2 ) );
    }
    return rows;
  }

  /**
   * Returns the id of the first row showing the manifest, or null when no row shows it.
   */
  static String id( Table aTable, String aManifest )
  {
    for ( Map.Entry<String, String> row : rows( aTable ).entrySet() )
    {
      if ( row.getValue().equals( aManifest ) )
      {
        return row.getKey();
      }
    }
    return null;
  }

  /** Selects the row of the image as a click does. */
  static void select( Table aTable, String aId )
  {
    for ( TableItem item : aTable.getItems() )
    {
      if ( item.getText( 1 ).equals( aId ) )
      {
        aTable.setSelection( item );
        // setSelection sends no Selection event in SWT, so one is sent by hand to let the view's
        // listeners see the new selection.
        aTable.notifyListeners( SWT.Selection, new Event() );
        return;
      }
    }
    throw new AssertionError( "No row " + aId );
  }

  private static Text text( Composite aDialog )
  {
    // The first Text in the dialog; the location and error dialogs used here are expected to have
    // it first.
    return controls( aDialog, Text.class ).get( 0 );
  }

  private static IAction toolbarAction( String aText )
  {
    // Looks the action up by its label, so a changed label shows up as the AssertionError below.
    for ( IContributionItem item : view().getViewSite().getActionBars().getToolBarManager().getItems() )
    {
      if ( item instanceof ActionContributionItem && aText.equals( ( (ActionContributionItem) item ).getAction().getText() ) )
      {
        return ( (ActionContributionItem) item ).getAction();
      }
    }
    throw new AssertionError( "No toolbar action " + aText );
  }

  /** The filter menu's choice, checked as choosing the radio item does. */
  private static IAction filter( String aText )
  {
    // Takes the first entry of the view menu as the filter submenu and expects every entry in it
    // to be an ActionContributionItem; otherwise a cast fails.
    IMenuManager filter = (IMenuManager) view().getViewSite().getActionBars().getMenuManager().getItems()[0];
    IAction chosen = null;
    for ( IContributionItem item : filter.getItems() )
    {
      IAction action = ( (ActionContributionItem) item ).getAction();
      // Checks only the action whose label matches and unchecks the rest. Example: "My images"
      // leaves "All images" unchecked. With no match, null is returned.
      action.setChecked( aText.equals( action.getText() ) );
      chosen = action.isChecked() ? action : chosen;
    }
    return chosen;
  }

  private static ImageBrowserView view()
  {
    // Gives null while the view is not open on the active page.
    return (ImageBrowserView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView( VIEW );
  }
}
