package com.talleno.studio.standalone;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Sets up the menu and cool bar actions for the stand-alone implementation.
 */
public class StandaloneActionBarAdvisor extends ActionBarAdvisor 
{
  private ActionFactory.IWorkbenchAction     m_ExitAction;
  private ActionFactory.IWorkbenchAction     m_PreferencesAction;
  private ActionFactory.IWorkbenchAction     m_SaveAction;
  private ActionFactory.IWorkbenchAction     m_ResetPerspective;
  private ActionFactory.IWorkbenchAction     m_AboutAction;
  private IContributionItem                  m_OpenPerspectiveContributionItem;
  
  /**
   * Constructor
   * 
   * @param aConfigurer The action bar configurer
   */
  public StandaloneActionBarAdvisor(IActionBarConfigurer aConfigurer) 
  {
    super(aConfigurer);
  }

  /**
   * Creates the workbench actions used in the menus and cool bar
   * 
   * @param aWindow The main window
   */
  protected void makeActions(IWorkbenchWindow aWindow) 
  {
    // The workbench calls makeActions before fillMenuBar and fillCoolBar, so every field used
    // there must be assigned here.
    m_ExitAction = ActionFactory.QUIT.create(aWindow);
    m_PreferencesAction = ActionFactory.PREFERENCES.create(aWindow);
    m_ResetPerspective = ActionFactory.RESET_PERSPECTIVE.create(aWindow);
    m_SaveAction = ActionFactory.SAVE.create(aWindow);
    m_AboutAction = ActionFactory.ABOUT.create(aWindow);
    m_OpenPerspectiveContributionItem = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(aWindow);
    
    // Registering binds the action's key command and has the advisor dispose the action when the
    // window closes.
    register(m_ExitAction);
    register(m_PreferencesAction);
    register(m_SaveAction);
    register(m_ResetPerspective);
    register(m_AboutAction);
  }
  
  /**
   * Fill the menu bar with the actions defined
   * 
   * @param aMenuBar The menu bar manager
   */
  protected void fillMenuBar(IMenuManager aMenuBar) 
  {
    //Setup file menu
    MenuManager lFileMenu = new MenuManager("&File", "file1");
    lFileMenu.add(m_SaveAction);
    lFileMenu.add(new Separator());
    lFileMenu.add(m_ExitAction);
    
    //Windows menu and contents
    MenuManager lWindowMenu = new MenuManager("&Window", "window");
    MenuManager lPerspectiveList = new MenuManager("&Open perspective");
    // The shortlist item expands into one entry per perspective whenever the submenu is shown.
    lPerspectiveList.add(m_OpenPerspectiveContributionItem);
    lWindowMenu.add(lPerspectiveList);
    lWindowMenu.add(m_ResetPerspective);
    lWindowMenu.add(new Separator());
    lWindowMenu.add(m_PreferencesAction);
    
    //Help menu
    MenuManager lHelpMenu = new MenuManager("&Help");
    lHelpMenu.add(m_AboutAction);
    
    // Menus appear in the order they are added: File, Window, Help.
    aMenuBar.add(lFileMenu);
    aMenuBar.add(lWindowMenu);
    aMenuBar.add(lHelpMenu);
  }
  
  /**
   * Defines the cool tool bar manager
   * 
   * @param aCoolBar The cool bar manager
   */
  protected void fillCoolBar(ICoolBarManager aCoolBar) 
  {
    ToolBarManager lFile = new ToolBarManager();
    // The cool bar reuses the same save action object as the File menu, so both reflect its
    // enabled state together.
    lFile.add(m_SaveAction);
    aCoolBar.add(lFile);
  }
}
