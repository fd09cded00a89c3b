package com.talleno.studio.tests;

import static org.junit.Assert.fail;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.internal.AWSServiceImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * What the tests share: UI-thread calls, waiting, answering dialogs and the stand-in credentials.
 */
public final class Support
{
  /** The keys S3Proxy accepts (stubs/s3proxy.properties); the EC2 stand-in takes any. */
  public static final String ACCESS_KEY = "cloudstudio";
  public static final String SECRET_KEY = "cloudstudio-secret";
  /** The account that owns what the EC2 stand-in creates (its default ec2.owner). */
  public static final String ACCOUNT = "123456789012";

  private Support()
  {
  }

  /** Runs on the UI thread and returns the result; exceptions reach the test. */
  public static <T> T ui( Callable<T> aCall ) throws Exception
  {
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Throwable> error = new AtomicReference<Throwable>();
    Display.getDefault().syncExec( () -> {
      try
      {
        result.set( aCall.call() );
      }
      catch ( Throwable e )
      {
        error.set( e );
      }
    } );
    if ( error.get() instanceof Error )
    {
      throw (Error) error.get();
    }
    if ( error.get() != null )
    {
      throw (Exception) error.get();
    }
    return result.get();
  }

  public static void ui( Runnable aRun ) throws Exception
  {
    ui( () -> {
      aRun.run();
      return null;
    } );
  }

  /** Polls the condition until it holds, for up to 30 seconds. */
  public static void waitFor( String aWhat, Callable<Boolean> aCondition ) throws Exception
  {
    long end = System.currentTimeMillis() + 30000;
    while ( !Boolean.TRUE.equals( aCondition.call() ) )
    {
      if ( System.currentTimeMillis() > end )
      {
        fail( "Timed out waiting for " + aWhat );
      }
      Thread.sleep( 100 );
    }
  }

  /** Stores the stand-in credentials as the preference page does and waits for the service. */
  public static void connect() throws Exception
  {
    ui( () -> {
      IPreferenceStore store = AWSPlugin.getDefault().getPreferenceStore();
      store.setValue( "credentials_accountid", ACCOUNT );
      store.setValue( "credentials_accesskey", ACCESS_KEY );
      store.setValue( "credentials_secret_accesskey", SECRET_KEY );
    } );
    waitFor( "the AWS service", () -> AWSPlugin.getAWS().isServiceAvailable() );
  }

  public static IViewPart showView( String aId ) throws Exception
  {
    return ui( () -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView( aId ) );
  }

  /** Closes the view and tells whether the AWS service still holds the view's refresh action. */
  public static boolean serviceKeepsRefreshOf( IViewPart aView ) throws Exception
  {
    Field refresh = aView.getClass().getDeclaredField( "m_RefreshAction" );
    refresh.setAccessible( true );
    Object action = refresh.get( aView );
    ui( () -> aView.getSite().getPage().hideView( aView ) );
    Field listeners = AWSServiceImpl.class.getDeclaredField( "m_ServiceListeners" );
    listeners.setAccessible( true );
    return ui( () -> ( (List<?>) listeners.get( AWSPlugin.getAWS() ) ).contains( action ) );
  }

  /**
   * Waits in the background for a dialog with the given button, keeps its texts and presses the
   * button. Call before the action that opens the dialog, then read text().
   */
  public static Answer answer( String aButton )
  {
    return answer( aButton, null );
  }

  /** As answer(aButton), but first hands the dialog's shell to aFill (on the UI thread) to fill it in. */
  public static Answer answer( String aButton, Consumer<Shell> aFill )
  {
    Answer answer = new Answer();
    Thread thread = new Thread( () -> {
      long end = System.currentTimeMillis() + 30000;
      while ( answer.m_Text == null && System.currentTimeMillis() < end )
      {
        Display.getDefault().syncExec( () -> {
          for ( Shell shell : Display.getDefault().getShells() )
          {
            Button button = isDialog( shell ) ? find( shell, aButton ) : null;
            if ( button != null )
            {
              if ( aFill != null )
              {
                aFill.accept( shell );
              }
              StringBuilder text = new StringBuilder( shell.getText() );
              collect( shell, text );
              if ( shell.getData() instanceof IconAndMessageDialog )
              {
                text.append( '\n' ).append( message( (IconAndMessageDialog) shell.getData() ) );
              }
              answer.m_Text = text.toString();
              button.notifyListeners( SWT.Selection, new Event() );
              return;
            }
          }
        } );
        try
        {
          Thread.sleep( 100 );
        }
        catch ( InterruptedException e )
        {
          return;
        }
      }
    }, "answer " + aButton );
    thread.setDaemon( true );
    thread.start();
    answer.m_Thread = thread;
    return answer;
  }

  /** A dialog answered by answer(): its title and texts once it has been seen. */
  public static class Answer
  {
    private volatile String m_Text;
    private Thread m_Thread;

    public String text() throws InterruptedException
    {
      m_Thread.join( 30000 );
      if ( m_Text == null )
      {
        fail( "No dialog appeared" );
      }
      return m_Text;
    }
  }

  /** Waits for the visible dialog with this title (opened with asyncExec) and returns it. */
  public static Shell dialog( String aTitle ) throws Exception
  {
    AtomicReference<Shell> found = new AtomicReference<Shell>();
    waitFor( "the dialog " + aTitle, () -> ui( () -> {
      for ( Shell shell : Display.getDefault().getShells() )
      {
        if ( isDialog( shell ) && shell.getText().equals( aTitle ) )
        {
          found.set( shell );
        }
      }
      return found.get() != null;
    } ) );
    return found.get();
  }

  /** The view's toolbar action with this tool tip (on the UI thread). */
  public static IAction action( IViewPart aView, String aToolTip )
  {
    for ( IContributionItem item : aView.getViewSite().getActionBars().getToolBarManager().getItems() )
    {
      if ( item instanceof ActionContributionItem && aToolTip.equals( ( (ActionContributionItem) item ).getAction().getToolTipText() ) )
      {
        return ( (ActionContributionItem) item ).getAction();
      }
    }
    throw new AssertionError( "No toolbar action " + aToolTip );
  }

  /** The table of a workbench window with these column headers (on the UI thread). */
  public static Table table( String... aColumns )
  {
    for ( IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows() )
    {
      Table table = table( window.getShell(), String.join( ",", aColumns ) );
      if ( table != null )
      {
        return table;
      }
    }
    throw new AssertionError( "No table " + String.join( ",", aColumns ) );
  }

  private static Table table( Composite aParent, String aColumns )
  {
    for ( Control child : aParent.getChildren() )
    {
      if ( child instanceof Table )
      {
        StringBuilder columns = new StringBuilder();
        for ( TableColumn column : ( (Table) child ).getColumns() )
        {
          columns.append( columns.length() > 0 ? "," : "" ).append( column.getText() );
        }
        if ( columns.toString().equals( aColumns ) )
        {
          return (Table) child;
        }
      }
      Table found = child instanceof Composite ? table( (Composite) child, aColumns ) : null;
      if ( found != null )
      {
        return found;
      }
    }
    return null;
  }

  /** Shows the control's context menu as a right click does and selects the item at the path. */
  public static void menu( Control aControl, String... aPath )
  {
    Menu menu = aControl.getMenu();
    for ( String name : aPath )
    {
      menu.notifyListeners( SWT.Show, new Event() );
      MenuItem found = null;
      for ( MenuItem item : menu.getItems() )
      {
        found = item.getText().replace( "&", "" ).equals( name ) ? item : found;
      }
      if ( found == null )
      {
        throw new AssertionError( "No menu item " + name );
      }
      if ( found.getMenu() == null )
      {
        found.notifyListeners( SWT.Selection, new Event() );
      }
      menu = found.getMenu();
    }
  }

  /** The controls of this type under the parent, in the order they were made. */
  public static <T extends Control> List<T> controls( Composite aParent, Class<T> aType )
  {
    List<T> found = new ArrayList<T>();
    for ( Control child : aParent.getChildren() )
    {
      if ( aType.isInstance( child ) )
      {
        found.add( aType.cast( child ) );
      }
      if ( child instanceof Composite )
      {
        found.addAll( controls( (Composite) child, aType ) );
      }
    }
    return found;
  }

  /** A visible shell that is not a workbench window. */
  public static boolean isDialog( Shell aShell )
  {
    for ( IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows() )
    {
      if ( window.getShell() == aShell )
      {
        return false;
      }
    }
    return aShell.isVisible();
  }

  /** The enabled button with this label (without its mnemonic) under the parent, or null. */
  public static Button find( Composite aParent, String aLabel )
  {
    for ( Control child : aParent.getChildren() )
    {
      if ( child instanceof Button && ( (Button) child ).getText().replace( "&", "" ).equals( aLabel ) && child.isEnabled() )
      {
        return (Button) child;
      }
      Button found = child instanceof Composite ? find( (Composite) child, aLabel ) : null;
      if ( found != null )
      {
        return found;
      }
    }
    return null;
  }

  /** Fills the control's context menu as showing it does and returns its item with this label (on the UI thread). */
  public static MenuItem menuItem( Control aControl, String aLabel )
  {
    Menu menu = aControl.getMenu();
    menu.notifyListeners( SWT.Show, new Event() );
    for ( MenuItem item : menu.getItems() )
    {
      if ( item.getText().replace( "&", "" ).equals( aLabel ) )
      {
        return item;
      }
    }
    fail( "No menu item " + aLabel );
    return null;
  }

  private static void collect( Composite aParent, StringBuilder aText )
  {
    for ( Control child : aParent.getChildren() )
    {
      if ( child instanceof Label )
      {
        aText.append( '\n' ).append( ( (Label) child ).getText() );
      }
      else if ( child instanceof Text )
      {
        aText.append( '\n' ).append( ( (Text) child ).getText() );
      }
      else if ( child instanceof Composite )
      {
        collect( (Composite) child, aText );
      }
    }
  }

  private static String message( IconAndMessageDialog aDialog )
  {
    try
    {
      Field field = IconAndMessageDialog.class.getDeclaredField( "message" );
      field.setAccessible( true );
      return String.valueOf( field.get( aDialog ) );
    }
    catch ( ReflectiveOperationException e )
    {
      return "";
    }
  }
}
