/*
 * Shows an error dialog on the UI thread for an exception carrying a unique marker and a cause. It
 * then waits for the talkback record and checks that it holds the subject line with the plug-in
 * version, the marked exception, a stack frame from this test and the cause.
 */
package com.talleno.studio.tests.ui;

import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static org.junit.Assert.assertTrue;

import com.talleno.studio.tests.Support.Answer;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Talkback: an error shown in an error dialog is posted to the vendor stand-in, which records it
 * in the file tests.talkback.
 */
public class TalkbackTest
{
  @Test
  public void anErrorDialogSendsTheErrorWithItsStackTrace() throws Exception
  {
    Path records = Path.of( System.getProperty( "tests.talkback" ) );
    // nanoTime makes the marker unique, so an earlier run's entry left in the same file cannot
    // satisfy the wait or the assertions.
    String marker = "talkback test " + System.nanoTime();
    // The answer is prepared before the dialog opens, and its text is the dialog's content read by
    // the assertion below.
    Answer answer = answer( "OK" );
    ui( () -> CloudStudioUIPlugin.showErrorDialog( "Something failed", new IllegalStateException( marker, new IOException( "the cause" ) ) ) );
    assertTrue( answer.text().contains( "Something failed" ) );

    // The record arrives asynchronously, so this polls; checking existence first keeps readString
    // from failing while the file is not yet written.
    waitFor( "the talkback record", () -> Files.exists( records ) && Files.readString( records ).contains( marker ) );
    String record = Files.readString( records );
    String version = CloudStudioUIPlugin.getDefault().getVersion().getVersionAsString();
    // Only the prefix up to "B:" is matched, so the build value is not checked.
    assertTrue( record, record.contains( "subject: P:STANDALONE V:" + version + " B:" ) );
    assertTrue( record, record.contains( "java.lang.IllegalStateException: " + marker ) );
    assertTrue( record, record.contains( "at com.talleno.studio.tests.ui.TalkbackTest" ) );
    assertTrue( record, record.contains( "java.io.IOException: the cause" ) );
  }
}
