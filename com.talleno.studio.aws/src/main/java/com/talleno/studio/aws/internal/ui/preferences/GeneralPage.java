/*
 * Sets up a preference page that adds no field editors, so it shows only its description. It still
 * binds to the plugin's preference store so it uses the same store as the credentials page.
 */
package com.talleno.studio.aws.internal.ui.preferences;

import com.talleno.studio.aws.AWSPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
  public GeneralPage ()
  {
    // GRID layout is set even though there are no fields yet, so any editors added later line up
    // in columns.
    super ( FieldEditorPreferencePage.GRID );
    
    // Set preference store
    setPreferenceStore ( AWSPlugin.getDefault ().getPreferenceStore () );
    
    // Set some informational text
    setDescription ( "Cloud Studio Preferences" );
    
    
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
   */
  @Override
  public void createFieldEditors ()
  {
    
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init ( IWorkbench workbench )
  {
    // Nothing to do
  }
}
