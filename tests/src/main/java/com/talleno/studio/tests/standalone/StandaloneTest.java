/*
 * Checks the standalone workbench window: the top-level menu names, the active EC2 perspective and
 * its progress view, Reset Perspective restoring a hidden view, and the About text against the ui
 * bundle's version.properties. Menus are worked through select, which fires Show, Hide and
 * Selection by hand inside ui. A dialog that a menu item opens is handled by an Answer created
 * before the item is selected.
 */
package com.talleno.studio.tests.standalone;

import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.controls;
import static com.talleno.studio.tests.Support.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.tests.Support.Answer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The standalone window: its menus, the EC2 perspective, Reset Perspective and About.
 */
public class StandaloneTest
{
  /**
   * Id of the view that is hidden and then expected back after Reset Perspective.
   */
  private static final String LOG_VIEW = "org.eclipse.pde.runtime.LogView";

  @Test
  public void windowShowsTheMenusAndTheEC2Perspective() throws Exception
  {
    List<String> menus = ui( () -> {
      List<String> names = new ArrayList<String>();
      for ( MenuItem item : page().getWorkbenchWindow().getShell().getMenuBar().getItems() )
      {
        // Mnemonic ampersands are stripped so the names compare as they are displayed.
        names.add( item.getText().replace( "&", "" ) );
      }
      return names;
    } );
    assertEquals( List.of( "File", "Window", "Help" ), menus );
    assertEquals( "com.talleno.studio.perspective.ec2", ui( () -> page().getPerspective().getId() ) );
    assertNotNull( ui( () -> page().findView( "com.talleno.studio.standalone.progress" ) ) );
  }

  @Test
  public void resetPerspectiveBringsBackAClosedView() throws Exception
  {
    ui( () -> page().hideView( page().findView( LOG_VIEW ) ) );
    assertNull( ui( () -> page().findView( LOG_VIEW ) ) );

    Answer answer = answer( "Reset Perspective" );
    ui( () -> select( "Window", "Reset Perspective..." ) );
    answer.text();
    assertNotNull( ui( () -> page().findView( LOG_VIEW ) ) );
  }

  @Test
  public void helpAboutShowsCloudStudioAndItsVersion() throws Exception
  {
    Properties version = new Properties();
    // The expected version is the studio.version key of the ui bundle's version.properties.
    version.load( Platform.getBundle( "com.talleno.studio.ui" ).getEntry( "version.properties" ).openStream() );
    StringBuilder about = new StringBuilder();
    // The Answer's callback appends the text of every StyledText in the About shell to about, for
    // the checks below.
    Answer answer = answer( "Close", aShell -> controls( aShell, StyledText.class ).forEach( aText -> about.append( aText.getText() ) ) );
    ui( () -> select( "Help", "About" ) );
    assertTrue( answer.text(), answer.text().startsWith( "About" ) );
    assertTrue( about.toString(), about.toString().contains( "Cloud Studio" )
        && about.toString().contains( "Version: " + version.getProperty( "studio.version" ) ) );
  }

  private static IWorkbenchPage page()
  {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

  /** Opens the menu as a click does, then selects its item. */
  private static void select( String aMenu, String aItem )
  {
    for ( MenuItem top : page().getWorkbenchWindow().getShell().getMenuBar().getItems() )
    {
      if ( top.getText().replace( "&", "" ).equals( aMenu ) )
      {
        Menu menu = top.getMenu();
        // Show lets listeners that fill the menu on opening do so before its items are searched.
        menu.notifyListeners( SWT.Show, new Event() );
        for ( MenuItem item : menu.getItems() )
        {
          // startsWith lets the item text carry more after the given words, as "About" may.
          if ( item.getText().replace( "&", "" ).startsWith( aItem ) )
          {
            // Hide is sent before Selection, as when a menu closes before its item's action runs.
            menu.notifyListeners( SWT.Hide, new Event() );
            item.notifyListeners( SWT.Selection, new Event() );
            return;
          }
        }
      }
    }
    // Reached only when no top-level menu and item pair matched.
    throw new AssertionError( "No menu item " + aMenu + " > " + aItem );
  }
}
