/*
 * Starts the workbench under the standalone advisor and, after its startup, runs this bundle's
 * test classes on a separate thread, then schedules the workbench to close on the UI thread. The
 * test thread stores the failure count in m_Failed. start reads it only after
 * createAndRunWorkbench has returned and turns it into the exit code. The order matters: the tests
 * need the open window, and closing is queued in a finally block so it happens even when finding
 * or loading the classes throws.
 */
package com.talleno.studio.tests;

import com.talleno.studio.standalone.StandaloneWorkbenchAdvisor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the real workbench with the standalone advisor and, once its window is open, the *Test
 * classes of this bundle (those whose name matches the system property tests.only, if set); then
 * prints "N passed, M failed" and closes the workbench.
 */
public class TestApplication implements IApplication
{
  /**
   * Stays -1 when the run never gets as far as counting failures, so an exception during discovery
   * or loading still ends in a failing exit code.
   */
  private int m_Failed = -1;

  public Object start( IApplicationContext aContext )
  {
    Display display = PlatformUI.createDisplay();
    try
    {
      PlatformUI.createAndRunWorkbench( display, new StandaloneWorkbenchAdvisor()
      {
        public void postStartup()
        {
          super.postStartup();
          // Runs on a thread of its own because postStartup is called on the UI thread. That
          // thread must keep dispatching events while the tests drive the workbench and wait for
          // it.
          new Thread( TestApplication.this::runTests, "tests" ).start();
        }
      } );
    }
    finally
    {
      display.dispose();
    }
    // Example: 0 failures gives EXIT_OK; 3 failures, or the -1 left by an exception, gives 1.
    return m_Failed == 0 ? IApplication.EXIT_OK : Integer.valueOf( 1 );
  }

  public void stop()
  {
  }

  private void runTests()
  {
    try
    {
      Bundle bundle = FrameworkUtil.getBundle( getClass() );
      String only = System.getProperty( "tests.only" );
      List<String> names = new ArrayList<String>();
      Enumeration<URL> entries = bundle.findEntries( "/com/talleno/studio/tests", "*Test.class", true );
      // findEntries gives null rather than an empty enumeration when no entry matches, hence the
      // null check.
      while ( entries != null && entries.hasMoreElements() )
      {
        String path = entries.nextElement().getPath();
        // Example: "/com/talleno/studio/tests/aws/CredentialsPageTest.class" loses its leading
        // slash and its ".class" suffix, and its slashes become dots, giving
        // "com.talleno.studio.tests.aws.CredentialsPageTest".
        String name = path.substring( 1, path.length() - ".class".length() ).replace( '/', '.' );
        // String.matches must match the whole qualified name, so tests.only=".*Credentials.*"
        // picks CredentialsPageTest while "Credentials" alone picks nothing.
        if ( only == null || name.matches( only ) )
        {
          names.add( name );
        }
      }
      // Sorting fixes the run order, because the order of the entries from the bundle is not
      // defined.
      Collections.sort( names );
      List<Class<?>> classes = new ArrayList<Class<?>>();
      for ( String name : names )
      {
        classes.add( bundle.loadClass( name ) );
      }
      JUnitCore core = new JUnitCore();
      core.addListener( new TextListener( System.out ) );
      Result result = core.run( classes.toArray( new Class<?>[0] ) );
      m_Failed = result.getFailureCount();
      System.out.println( ( result.getRunCount() - m_Failed ) + " passed, " + m_Failed + " failed" );
    }
    catch ( Throwable e )
    {
      e.printStackTrace();
    }
    finally
    {
      // Queued on the UI thread whether the tests passed, failed or threw; the shells that
      // Support.isDialog accepts are disposed before the workbench is asked to close.
      Display.getDefault().asyncExec( () -> {
        for ( Shell shell : Display.getDefault().getShells() )
        {
          if ( Support.isDialog( shell ) )
          {
            shell.dispose();
          }
        }
        PlatformUI.getWorkbench().close();
      } );
    }
  }
}
