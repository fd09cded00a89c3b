/*
 * Rewrites the version list that CheckVersionJob reads, runs the job to completion, and inspects
 * the dialog text and whether the workbench was asked to close. The file is shared across tests.
 * Its content is read when each instance is created, and @After writes it back, so every test
 * leaves it as it found it. A workbench listener records the close request and vetoes it, so the
 * "unsupported" outcome can be observed without shutting down the running test workbench.
 */
package com.talleno.studio.tests.ui;

import static com.talleno.studio.tests.Support.answer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.tests.Support.Answer;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.talleno.studio.ui.version.CheckVersionJob;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * The version check against the vendor stand-in, which serves the file tests.versions.
 */
public class VersionCheckTest
{
  /**
   * Must stay declared before m_Original, because field initializers run in order and read() uses
   * this path.
   */
  private final Path m_Versions = Path.of( System.getProperty( "tests.versions" ) );
  private final String m_Original = read();

  @After
  public void restoreTheVersionList() throws Exception
  {
    Files.writeString( m_Versions, m_Original );
  }

  @Test
  public void aListedVersionMarkedWarnGivesTheWarning() throws Exception
  {
    // The running version is listed with action warn, so the job should warn and point to the
    // download address without closing.
    list( "<version version=\"0.9\"/><version version=\"" + version() + "\" action=\"warn\"/>" );
    AtomicBoolean closing = new AtomicBoolean();
    String text = check( closing );
    assertTrue( text, text.contains( "old and probably unstable" ) && text.contains( "http://api.vendor.example/download" ) );
    assertFalse( closing.get() );
  }

  @Test
  public void anUnlistedVersionIsUnsupportedAndClosesTheWorkbench() throws Exception
  {
    // Only 0.9 is listed and the running version is missing, which the job treats as unsupported
    // and answers by asking the workbench to close.
    list( "<version version=\"0.9\" action=\"warn\"/>" );
    AtomicBoolean closing = new AtomicBoolean();
    String text = check( closing );
    assertTrue( text, text.contains( "unsupported" ) );
    assertTrue( "the workbench is asked to close", closing.get() );
  }

  /** Runs the check with a listener that records and refuses the workbench's closing. */
  private static String check( AtomicBoolean aClosing ) throws Exception
  {
    IWorkbenchListener veto = new IWorkbenchListener()
    {
      public boolean preShutdown( IWorkbench aWorkbench, boolean aForced )
      {
        // Returning false refuses the shutdown; the flag is the only trace that it was requested.
        aClosing.set( true );
        return false;
      }

      public void postShutdown( IWorkbench aWorkbench )
      {
      }
    };
    // Added before the job runs so its close request is seen, and removed in finally so later
    // tests can still close the workbench.
    PlatformUI.getWorkbench().addWorkbenchListener( veto );
    try
    {
      Answer answer = answer( "OK" );
      CheckVersionJob job = new CheckVersionJob();
      job.schedule();
      // join returns only after the job has finished, so the dialog text is complete when it is
      // read.
      job.join();
      return answer.text();
    }
    finally
    {
      PlatformUI.getWorkbench().removeWorkbenchListener( veto );
    }
  }

  private static String version()
  {
    return CloudStudioUIPlugin.getDefault().getVersion().getVersionAsString();
  }

  private void list( String aVersions ) throws Exception
  {
    Files.writeString( m_Versions, "<cloud-studio-versions download-url=\"http://api.vendor.example/download\">" + aVersions
        + "</cloud-studio-versions>" );
  }

  private String read()
  {
    try
    {
      return Files.readString( m_Versions );
    }
    catch ( Exception e )
    {
      // Wrapped because a field initializer cannot throw a checked exception when the implicit
      // constructor declares none.
      throw new IllegalStateException( e );
    }
  }
}
