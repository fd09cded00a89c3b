package com.talleno.studio.tests.s3browser;

import static com.talleno.studio.tests.Support.ACCESS_KEY;
import static com.talleno.studio.tests.Support.SECRET_KEY;
import static com.talleno.studio.tests.Support.answer;
import static com.talleno.studio.tests.Support.connect;
import static com.talleno.studio.tests.Support.controls;
import static com.talleno.studio.tests.Support.find;
import static com.talleno.studio.tests.Support.isDialog;
import static com.talleno.studio.tests.Support.showView;
import static com.talleno.studio.tests.Support.ui;
import static com.talleno.studio.tests.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtarel.service.s3.S3ServiceBundleActivator;
import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.aws.WS3Object;
import com.talleno.studio.s3browser.actions.CreateBucketAction;
import com.talleno.studio.s3browser.actions.DeleteBucketAction;
import com.talleno.studio.s3browser.actions.DownloadObjectJob;
import com.talleno.studio.s3browser.actions.UploadFileJob;
import com.talleno.studio.s3browser.view.BucketSelectorContributionItem;
import com.talleno.studio.tests.Support.Answer;
import com.talleno.studio.ui.AbstractCloudStudioView;
import com.talleno.studio.ui.MessageControl;
import com.talleno.studio.ui.actions.RefreshAction;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.forms.widgets.FormText;
import org.jets3t.service.S3Service;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;
import org.junit.Before;
import org.junit.Test;

/**
 * The S3 browser view against S3Proxy: its bucket combo and object table, its toolbar and context
 * menu actions, their dialogs and the bucket and object property pages.
 */
public class S3BrowserTest
{
  private IViewPart m_View;
  private TableViewer m_Table;
  private BucketSelectorContributionItem m_Buckets;
  /** A client beside the program, for what the view must find or leave in S3. */
  private S3Service m_S3;

  @Before
  public void openTheView() throws Exception
  {
    connect();
    m_View = showView( "com.talleno.studio.s3browser.browserview" );
    Field field = m_View.getClass().getDeclaredField( "m_BrowserViewer" );
    field.setAccessible( true );
    m_Table = (TableViewer) field.get( m_View );
    m_Buckets = ui( () -> (BucketSelectorContributionItem) m_View.getViewSite().getActionBars().getToolBarManager().find( "bucket_selector" ) );
    m_S3 = S3ServiceBundleActivator.getDefault().getService( ACCESS_KEY, SECRET_KEY );
  }

  @Test
  public void refreshListsTheBucketsAndTheChosenBucketsObjects() throws Exception
  {
    m_S3.createBucket( "list-one" );
    put( "list-one", "docs/a.txt", new byte[1536] );
    ui( () -> toolbar( RefreshAction.class ).run() );
    waitFor( "the bucket in the combo", () -> ui( () -> combo().indexOf( "list-one" ) >= 0 ) );

    choose( "list-one" );
    waitFor( "the object", () -> rows().size() == 1 );
    String[] row = rows().get( 0 );
    assertEquals( "docs/a.txt", row[0] );
    assertEquals( "1.5 KB", row[1] );
    assertFalse( row[2].isEmpty() );
  }

  @Test
  public void createBucketMakesAUSAndAEuropeBucketAndSelectsEach() throws Exception
  {
    createBucket( "create-us", 0 );
    waitFor( "create-us chosen", () -> "create-us".equals( chosen() ) );
    createBucket( "create-eu", 1 );
    waitFor( "create-eu chosen", () -> "create-eu".equals( chosen() ) );
    assertEquals( "EU", ui( () -> ( (WS3Bucket) ( (IStructuredSelection) m_Buckets.getSelection() ).getFirstElement() ).getTarget().getLocation() ) );
    assertTrue( m_S3.isBucketAccessible( "create-us" ) && m_S3.isBucketAccessible( "create-eu" ) );
  }

  @Test
  public void theNewBucketDialogTellsAValidDNSNameAndStaysOpenWhenS3RefusesTheName() throws Exception
  {
    m_S3.createBucket( "taken-name" );
    Shell dialog = open( () -> toolbar( CreateBucketAction.class ).run(), "New bucket" );
    assertEquals( "No", ui( () -> type( dialog, "ab" ) ) );
    assertEquals( "No", ui( () -> type( dialog, "Upper_Case" ) ) );
    assertEquals( "Yes", ui( () -> type( dialog, "taken-name" ) ) );
    Shell error = open( () -> find( dialog, "OK" ).notifyListeners( SWT.Selection, new Event() ), "The bucket could not be created" );
    ui( () -> find( error, "OK" ).notifyListeners( SWT.Selection, new Event() ) );
    assertFalse( "the dialog stays open", ui( () -> dialog.isDisposed() ) );
    ui( () -> find( dialog, "Cancel" ).notifyListeners( SWT.Selection, new Event() ) );
  }

  @Test
  public void uploadJobsPutTheChosenFilesIntoTheBucket() throws Exception
  {
    m_S3.createBucket( "upload-one" );
    showBucket( "upload-one", 0 );
    Path folder = Files.createTempDirectory( "upload" );
    Files.write( folder.resolve( "a.bin" ), new byte[2048] );
    Files.write( folder.resolve( "b.bin" ), new byte[10] );

    // The jobs Upload files schedules for the files chosen in its native dialog.
    new UploadFileJob( folder.resolve( "a.bin" ).toFile(), new S3Bucket( "upload-one" ) ).schedule();
    new UploadFileJob( folder.resolve( "b.bin" ).toFile(), new S3Bucket( "upload-one" ) ).schedule();
    waitFor( "both objects", () -> rows().size() == 2 );
    assertEquals( "2 KB", rows().get( rows().get( 0 )[0].equals( "a.bin" ) ? 0 : 1 )[1] );
    assertEquals( 10, m_S3.getObjectDetails( new S3Bucket( "upload-one" ), "b.bin" ).getContentLength() );
  }

  @Test
  public void anUploadThatFailsIsReported() throws Exception
  {
    Answer error = answer( "OK" );
    new UploadFileJob( Files.createTempDirectory( "upload" ).resolve( "missing.bin" ).toFile(), new S3Bucket( "upload-none" ) ).schedule();
    assertTrue( error.text(), error.text().contains( "The file could not be uploaded" ) );
  }

  @Test
  public void anObjectUploadedAgainIntoTheEmptiedBucketIsShownAgain() throws Exception
  {
    m_S3.createBucket( "emptied-one" );
    put( "emptied-one", "again.txt", new byte[3] );
    showBucket( "emptied-one", 1 );
    AWSPlugin.getAWS().getS3Service().emptyBucket( new S3Bucket( "emptied-one" ) );
    waitFor( "the emptied table", () -> rows().isEmpty() );
    S3Object object = new S3Object( "again.txt", "abc" );
    object.setBucketName( "emptied-one" );
    AWSPlugin.getAWS().getS3Service().putObject( object );
    waitFor( "the object shown again", () -> rows().size() == 1 );
  }

  @Test
  public void checkingThatObjectsExistHandsTheirConnectionsBack() throws Exception
  {
    m_S3.createBucket( "exists-one" );
    put( "exists-one", "here", new byte[10] );
    S3Object here = new S3Object( "here" );
    here.setBucketName( "exists-one" );
    // More checks than the S3 client has connections.
    FutureTask<Boolean> checks = new FutureTask<Boolean>( () -> {
      boolean all = true;
      for ( int i = 0; i < 30; i++ )
      {
        all &= AWSPlugin.getAWS().getS3Service().existsObject( here );
      }
      return all;
    } );
    Thread thread = new Thread( checks );
    thread.setDaemon( true );
    thread.start();
    assertTrue( checks.get( 60, TimeUnit.SECONDS ) );
  }

  @Test
  public void anS3ErrorWithoutAnErrorDocumentIsShownByItsMessage() throws Exception
  {
    Method error = AbstractCloudStudioView.class.getDeclaredMethod( "error", Throwable.class );
    error.setAccessible( true );
    error.invoke( m_View, new S3ServiceException( "S3 GET request failed" ) );
    String shown = ui( () -> {
      MessageControl message = controls( m_Table.getControl().getParent().getParent(), MessageControl.class ).get( 0 );
      FormText text = controls( message, FormText.class ).get( 0 );
      Field model = FormText.class.getDeclaredField( "model" );
      model.setAccessible( true );
      Object shownModel = model.get( text );
      return message.isVisible() + " " + shownModel.getClass().getMethod( "getAccessibleText" ).invoke( shownModel );
    } );
    assertTrue( shown, shown.startsWith( "true " ) && shown.contains( "S3 GET request failed" ) );
    ui( () -> toolbar( RefreshAction.class ).run() );
  }

  @Test
  public void downloadJobWritesTheObjectIntoTheFile() throws Exception
  {
    m_S3.createBucket( "download-one" );
    put( "download-one", "dir/x.txt", "x content".getBytes() );
    showBucket( "download-one", 1 );
    Path file = Files.createTempDirectory( "download" ).resolve( "dir_x.txt" );

    // The job Download schedules for a selected object in the folder chosen in its native dialog.
    Job job = new DownloadObjectJob( ui( () -> ( (WS3Object) m_Table.getElementAt( 0 ) ).getTarget() ), file.toFile() );
    job.schedule();
    job.join();
    assertEquals( "x content", Files.readString( file ) );
  }

  @Test
  public void deleteRemovesTheSelectedObjectsAfterConfirmation() throws Exception
  {
    m_S3.createBucket( "delete-objects" );
    put( "delete-objects", "a", new byte[1] );
    put( "delete-objects", "b", new byte[1] );
    put( "delete-objects", "c", new byte[1] );
    showBucket( "delete-objects", 3 );

    select( 0, 1 );
    Answer question = answer( "Yes" );
    ui( () -> menu( "Delete" ) );
    assertTrue( question.text(), question.text().contains( "2" ) );
    waitFor( "one object left", () -> rows().size() == 1 );
    assertEquals( 1, m_S3.listObjects( new S3Bucket( "delete-objects" ) ).length );
  }

  @Test
  public void deleteBucketRemovesItAfterConfirmationOrShowsS3sErrorWhenNotEmpty() throws Exception
  {
    m_S3.createBucket( "aaa-delete" );
    m_S3.createBucket( "aab-delete" );
    put( "aab-delete", "keep", new byte[1] );
    ui( () -> toolbar( RefreshAction.class ).run() );
    waitFor( "the buckets", () -> ui( () -> combo().indexOf( "aab-delete" ) >= 0 ) );

    choose( "aab-delete" );
    Answer question = answer( "Yes" );
    Answer error = answer( "OK" );
    ui( () -> toolbar( DeleteBucketAction.class ).run() );
    assertTrue( question.text(), question.text().contains( "aab-delete" ) );
    assertTrue( error.text(), error.text().contains( "The bucket could not be deleted" ) );
    assertTrue( m_S3.isBucketAccessible( "aab-delete" ) );

    choose( "aaa-delete" );
    answer( "Yes" );
    ui( () -> toolbar( DeleteBucketAction.class ).run() );
    assertFalse( m_S3.isBucketAccessible( "aaa-delete" ) );
    waitFor( "the bucket gone from the combo", () -> ui( () -> combo().indexOf( "aaa-delete" ) < 0 ) );
    waitFor( "another bucket chosen and its objects shown", () -> chosen() != null && ui( () -> m_Table.getTable().isEnabled() ) );
  }

  @Test
  public void propertiesShowTheBucketAndTheObjectWithItsMetadata() throws Exception
  {
    createBucket( "props-eu", 1 );
    waitFor( "props-eu chosen", () -> "props-eu".equals( chosen() ) );
    Shell bucket = open( () -> toolbar( PropertyDialogAction.class ).run(), "Properties" );
    String texts = ui( () -> texts( bucket ) );
    assertTrue( texts, texts.contains( "props-eu" ) && texts.contains( "Europe" ) );
    ui( () -> bucket.close() );
    // A listed bucket does not know its location: the page claims none.
    ui( () -> toolbar( RefreshAction.class ).run() );
    waitFor( "the listed props-eu", () -> ui( () -> !( (WS3Bucket) ( (IStructuredSelection) m_Buckets.getSelection() ).getFirstElement() ).getTarget().isLocationKnown() ) );
    Shell listed = open( () -> toolbar( PropertyDialogAction.class ).run(), "Properties" );
    texts = ui( () -> texts( listed ) );
    assertTrue( texts, texts.contains( "props-eu" ) && texts.contains( "Location:\n\n" ) );
    ui( () -> listed.close() );

    S3Object object = new S3Object( "note.txt", "hello" );
    object.addMetadata( "color", "blue" );
    object.setBucketName( "props-eu" );
    AWSPlugin.getAWS().getS3Service().putObject( object );
    waitFor( "the object", () -> rows().size() == 1 );
    select( 0 );
    Shell properties = open( () -> menu( "Properties" ), "Properties" );
    texts = ui( () -> texts( properties ) );
    assertTrue( texts, texts.contains( "note.txt" ) && texts.contains( "props-eu" ) && texts.contains( "\n5\n" ) );
    ui( () -> {
      PreferenceDialog dialog = (PreferenceDialog) properties.getData();
      for ( IPreferenceNode node : dialog.getPreferenceManager().getElements( PreferenceManager.PRE_ORDER ) )
      {
        if ( node.getId().endsWith( ".metadata" ) )
        {
          dialog.getTreeViewer().setSelection( new StructuredSelection( node ) );
        }
      }
    } );
    texts = ui( () -> texts( properties ) );
    assertTrue( texts, texts.contains( "color=blue" ) && texts.contains( "Content-Type=text/plain" ) );
    ui( () -> properties.close() );
  }

  @Test
  public void aClosedViewNoLongerFollowsTheService() throws Exception
  {
    List<IStatus> errors = new CopyOnWriteArrayList<IStatus>();
    ILogListener log = ( aStatus, aPlugin ) -> {
      if ( aStatus.getSeverity() == IStatus.ERROR )
      {
        errors.add( aStatus );
      }
    };
    Platform.addLogListener( log );
    try
    {
      ui( () -> m_View.getSite().getPage().hideView( m_View ) );
      ui( () -> AWSPlugin.getDefault().getPreferenceStore().setValue( "credentials_accesskey", "other" ) );
      connect();
      Thread.sleep( 2000 );
      ui( () -> null );
      assertTrue( errors.toString(), errors.isEmpty() );
    }
    finally
    {
      Platform.removeLogListener( log );
    }
  }

  private void put( String aBucket, String aKey, byte[] aData ) throws Exception
  {
    S3Object object = new S3Object( aKey );
    object.setDataInputStream( new ByteArrayInputStream( aData ) );
    object.setContentLength( aData.length );
    m_S3.putObject( aBucket, object );
  }

  /** Creates the bucket through the New bucket dialog, at location index 0 (US) or 1 (Europe). */
  private void createBucket( String aName, int aLocation ) throws Exception
  {
    Shell dialog = open( () -> toolbar( CreateBucketAction.class ).run(), "New bucket" );
    ui( () -> {
      type( dialog, aName );
      Combo location = controls( dialog, Combo.class ).get( 0 );
      location.select( aLocation );
      find( dialog, "OK" ).notifyListeners( SWT.Selection, new Event() );
    } );
    waitFor( "the dialog closed", () -> ui( () -> dialog.isDisposed() ) );
  }

  /** Types the name into the dialog and returns its DNS-name indication. */
  private static String type( Shell aDialog, String aName )
  {
    controls( aDialog, Text.class ).get( 0 ).setText( aName );
    Label indication = controls( aDialog, Label.class ).get( 2 );
    return indication.getText();
  }

  private void showBucket( String aBucket, int aObjects ) throws Exception
  {
    ui( () -> toolbar( RefreshAction.class ).run() );
    waitFor( "the bucket", () -> ui( () -> combo().indexOf( aBucket ) >= 0 ) );
    choose( aBucket );
    waitFor( "its objects", () -> ui( () -> m_Table.getTable().isEnabled() ) && rows().size() == aObjects );
  }

  private void choose( String aBucket ) throws Exception
  {
    ui( () -> m_Buckets.setSelection( new StructuredSelection( new WS3Bucket( new S3Bucket( aBucket ) ) ) ) );
    waitFor( aBucket + " chosen", () -> aBucket.equals( chosen() ) );
  }

  private String chosen() throws Exception
  {
    return ui( () -> {
      Object bucket = ( (IStructuredSelection) m_Buckets.getSelection() ).getFirstElement();
      return bucket == null ? null : ( (WS3Bucket) bucket ).getTarget().getName();
    } );
  }

  private Combo combo() throws Exception
  {
    for ( Combo combo : controls( m_View.getSite().getShell(), Combo.class ) )
    {
      if ( "The bucket whose objects are shown".equals( combo.getToolTipText() ) )
      {
        return combo;
      }
    }
    throw new AssertionError( "no bucket combo" );
  }

  private List<String[]> rows() throws Exception
  {
    return ui( () -> {
      List<String[]> rows = new ArrayList<String[]>();
      if ( m_Table.getTable().isEnabled() )
      {
        for ( TableItem item : m_Table.getTable().getItems() )
        {
          rows.add( new String[] { item.getText( 0 ), item.getText( 1 ), item.getText( 2 ) } );
        }
      }
      return rows;
    } );
  }

  /** Selects the table rows as a click would, so the actions follow. */
  private void select( int... aRows ) throws Exception
  {
    ui( () -> {
      m_Table.getTable().setSelection( aRows );
      m_Table.getTable().notifyListeners( SWT.Selection, new Event() );
    } );
  }

  private IAction toolbar( Class<?> aType )
  {
    for ( IContributionItem item : m_View.getViewSite().getActionBars().getToolBarManager().getItems() )
    {
      if ( item instanceof ActionContributionItem && aType.isInstance( ( (ActionContributionItem) item ).getAction() ) )
      {
        return ( (ActionContributionItem) item ).getAction();
      }
    }
    throw new AssertionError( "no " + aType.getSimpleName() + " in the toolbar" );
  }

  /** Opens the table's context menu and chooses the item, as a right click would. */
  private void menu( String aText )
  {
    Menu menu = m_Table.getTable().getMenu();
    menu.notifyListeners( SWT.Show, new Event() );
    for ( MenuItem item : menu.getItems() )
    {
      if ( item.getText().replace( "&", "" ).startsWith( aText ) )
      {
        assertTrue( aText + " enabled", item.isEnabled() );
        item.notifyListeners( SWT.Selection, new Event() );
        return;
      }
    }
    throw new AssertionError( "no " + aText + " in the menu" );
  }

  /** Runs what opens a modal dialog and returns the dialog once its title holds the text. */
  private static Shell open( Runnable aOpen, String aTitle ) throws Exception
  {
    Display.getDefault().asyncExec( aOpen );
    Shell[] shell = new Shell[1];
    waitFor( "the dialog " + aTitle, () -> ui( () -> {
      for ( Shell each : Display.getDefault().getShells() )
      {
        if ( isDialog( each ) && each.getText().contains( aTitle ) )
        {
          shell[0] = each;
        }
      }
      return shell[0] != null;
    } ) );
    return shell[0];
  }

  /** The texts of the labels, fields and table rows (as name=value) under the parent. */
  private static String texts( Composite aParent )
  {
    StringBuilder texts = new StringBuilder();
    for ( Control child : aParent.getChildren() )
    {
      if ( child instanceof Label )
      {
        texts.append( ( (Label) child ).getText() ).append( '\n' );
      }
      else if ( child instanceof Text )
      {
        texts.append( ( (Text) child ).getText() ).append( '\n' );
      }
      else if ( child instanceof Table && child.isVisible() )
      {
        for ( TableItem item : ( (Table) child ).getItems() )
        {
          texts.append( item.getText( 0 ) ).append( '=' ).append( item.getText( 1 ) ).append( '\n' );
        }
      }
      if ( child instanceof Composite )
      {
        texts.append( texts( (Composite) child ) );
      }
    }
    return texts.toString();
  }

}
