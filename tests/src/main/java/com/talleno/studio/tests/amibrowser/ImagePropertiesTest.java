/*
 * Checks the two property pages of a machine image, opened from the view's Properties menu item on
 * a selected row. properties builds the dialog without blocking and picks a page, the tests read
 * or press the page's widgets inside ui, and they poll with waitFor until the permission list
 * reflects what the service did. The dialog is always closed in a finally block, so a failing test
 * leaves no dialog open for the next one.
 */
package com.talleno.studio.tests.amibrowser;

import static com.talleno.studio.tests.Support.ACCOUNT;
import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.controls;
import static com.talleno.studio.tests.Support.menuItem;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static com.talleno.studio.tests.amibrowser.ImageBrowserViewTest.id;
import static com.talleno.studio.tests.amibrowser.ImageBrowserViewTest.register;
import static com.talleno.studio.tests.amibrowser.ImageBrowserViewTest.rows;
import static com.talleno.studio.tests.amibrowser.ImageBrowserViewTest.select;
import static com.talleno.studio.tests.amibrowser.ImageBrowserViewTest.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.amibrowser.properties.LaunchPermissionComposite;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.tests.Support.Answer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.junit.Test;

/**
 * The properties of an image: the Image page and the Launch permissions page with its actions.
 */
public class ImagePropertiesTest
{
  /**
   * Id of the launch permissions page in the dialog's page tree.
   */
  private static final String PERMISSIONS = "com.talleno.studio.amibrowser.properties.launchpermissions";

  @Test
  public void theImagePageShowsTheImageInADialogTitledAfterIt() throws Exception
  {
    String id = ownImage();
    PreferenceDialog dialog = ui( () -> properties( id, "com.talleno.studio.amibrowser.properties.image" ) );
    try
    {
      assertEquals( "Properties for " + id, ui( () -> dialog.getShell().getText() ) );
      List<String> values = new ArrayList<String>();
      // Collects the page's Text fields in widget order; the expected list below fixes that order.
      for ( Text text : ui( () -> controls( (Composite) ( (IDialogPage) dialog.getSelectedPage() ).getControl(), Text.class ) ) )
      {
        values.add( ui( () -> text.getText() ) );
      }
      // The location is taken from the view's table row for the image, not recomputed.
      String location = ui( () -> rows( table() ).get( id ) );
      // Order: id, owner account, manifest location, state, and "No" for the remaining field.
      assertEquals( List.of( id, ACCOUNT, location, "available", "No" ), values );
    }
    finally
    {
      ui( () -> dialog.close() );
    }
  }

  @Test
  public void launchPermissionsAreAddedRemovedMadePublicAndPrivate() throws Exception
  {
    String id = ownImage();
    PreferenceDialog dialog = ui( () -> properties( id, PERMISSIONS ) );
    try
    {
      LaunchPermissionComposite page = ui( () -> controls( (Composite) ( (IDialogPage) dialog.getSelectedPage() ).getControl(), LaunchPermissionComposite.class ).get( 0 ) );
      org.eclipse.swt.widgets.List list = page.getPermissionsList();
      assertArrayEquals( new String[0], ui( () -> list.getItems() ) );
      // Order is Add, Remove, Make public, Make private: with no permission only Add and Make
      // public are enabled.
      assertArrayEquals( new boolean[] { true, false, true, false }, enabled( page ) );

      // Press arms a "Yes" answer for the confirmation, so making the image public is confirmed
      // without anyone clicking.
      press( page.getMakePublic(), "Yes" );
      waitFor( "the public permission", () -> ui( () -> list.getItemCount() ) == 1 );
      assertArrayEquals( new String[] { "all" }, ui( () -> list.getItems() ) );
      // All four are enabled because "all" is now listed and, being the first entry, selected,
      // which enables Remove.
      assertArrayEquals( "the first entry is selected", new boolean[] { true, true, true, true }, enabled( page ) );

      // Armed before Add is pressed; it types the account into the first Text of the dialog Add
      // opens and confirms with OK.
      Answer account = answer( "OK", shell -> controls( shell, Text.class ).get( 0 ).setText( "210987654321" ) );
      ui( () -> page.getAdd().notifyListeners( SWT.Selection, new Event() ) );
      account.text();
      waitFor( "the account", () -> ui( () -> list.getItemCount() ) == 2 );
      // The "all" group is listed before account numbers, whatever order they were added in.
      assertArrayEquals( "groups first", new String[] { "all", "210987654321" }, ui( () -> list.getItems() ) );

      ui( () -> {
        list.setSelection( 1 );
        // setSelection sends no event, so the page is told of the selection by hand before Remove
        // acts on it.
        list.notifyListeners( SWT.Selection, new Event() );
      } );
      press( page.getRemove(), "Yes" );
      waitFor( "the account removed", () -> ui( () -> list.getItemCount() ) == 1 );
      assertArrayEquals( new String[] { "all" }, ui( () -> list.getItems() ) );

      press( page.getMakePrivate(), "Yes" );
      waitFor( "no permission", () -> ui( () -> list.getItemCount() ) == 0 );
      assertArrayEquals( new boolean[] { true, false, true, false }, enabled( page ) );
      // Also checks the service, which must report no launch permissions left once the image is
      // private.
      assertTrue( AWSPlugin.getAWS().getImageService().describeLaunchPermissions( id ).isEmpty() );
    }
    finally
    {
      ui( () -> dialog.close() );
    }
  }

  @Test
  public void theLaunchPermissionsOfAnotherAccountsImageCannotBeChanged() throws Exception
  {
    connect();
    Table table = table();
    waitFor( "the images", () -> ui( () -> table.getItemCount() ) > 0 );
    // An image of another account: its permissions page must disable every button and the list
    // itself.
    PreferenceDialog dialog = ui( () -> properties( "ami-0d729464", PERMISSIONS ) );
    try
    {
      LaunchPermissionComposite page = ui( () -> controls( (Composite) ( (IDialogPage) dialog.getSelectedPage() ).getControl(), LaunchPermissionComposite.class ).get( 0 ) );
      assertArrayEquals( new boolean[] { false, false, false, false }, enabled( page ) );
      assertFalse( ui( () -> page.getPermissionsList().isEnabled() ) );
    }
    finally
    {
      ui( () -> dialog.close() );
    }
  }

  /** Registers an image of the account and waits for it in the view. */
  private static String ownImage() throws Exception
  {
    connect();
    Table table = table();
    // Waits for the first load so the later wait is for the registered image, not for an empty
    // table.
    waitFor( "the images", () -> ui( () -> table.getItemCount() ) > 0 );
    String manifest = register( "properties" );
    waitFor( "the registered image", () -> ui( () -> rows( table ) ).containsValue( manifest ) );
    return ui( () -> id( table, manifest ) );
  }

  /**
   * Opens the dialog of the view's Properties menu item on the image, without waiting for it to
   * close, and picks the given page in its tree.
   */
  private static PreferenceDialog properties( String aId, String aPage ) throws Exception
  {
    Table table = table();
    select( table, aId );
    // The menu item's data is its ActionContributionItem, whose action is the workbench
    // PropertyDialogAction for the selected row.
    PropertyDialogAction action = (PropertyDialogAction) ( (ActionContributionItem) menuItem( table, "Properties" ).getData() ).getAction();
    assertTrue( action.isEnabled() );
    // createDialog is used rather than run, so nothing blocks and the test keeps the dialog to
    // work with.
    PreferenceDialog dialog = action.createDialog();
    // With blocking off, open returns at once instead of running the dialog's own event loop on
    // the UI thread.
    dialog.setBlockOnOpen( false );
    dialog.open();
    // Selects the page by its id in the dialog's tree, which shows that page.
    dialog.getTreeViewer().setSelection( new StructuredSelection( dialog.getPreferenceManager().find( aPage ) ) );
    return dialog;
  }

  /** Add, Remove, Make public and Make private: enabled or not. */
  private static boolean[] enabled( LaunchPermissionComposite aPage ) throws Exception
  {
    return ui( () -> {
      // Same order as in the tests' expected arrays: Add, Remove, Make public, Make private.
      Control[] buttons = { aPage.getAdd(), aPage.getRemove(), aPage.getMakePublic(), aPage.getMakePrivate() };
      boolean[] enabled = new boolean[buttons.length];
      for ( int n = 0; n < buttons.length; n++ )
      {
        enabled[n] = buttons[n].isEnabled();
      }
      return enabled;
    } );
  }

  /** Presses the button and answers its question. */
  private static void press( Button aButton, String aAnswer ) throws Exception
  {
    // The answer is armed before the button is pressed, because the press opens the confirmation;
    // text() then waits until it has been answered.
    Answer answer = answer( aAnswer );
    ui( () -> aButton.notifyListeners( SWT.Selection, new Event() ) );
    answer.text();
  }
}
