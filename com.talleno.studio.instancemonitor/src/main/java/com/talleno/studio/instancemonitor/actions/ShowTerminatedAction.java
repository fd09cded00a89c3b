/*
 * Check-box action that mirrors the show-terminated preference. Its state is read from the store
 * when the action is built and written back each time the user toggles it.
 */
package com.talleno.studio.instancemonitor.actions;

import com.talleno.studio.instancemonitor.InstanceMonitorPlugin;
import com.talleno.studio.instancemonitor.InstanceMonitorPreferenceConstants;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Action to toggle the inclusion of terminated instances in the model
 */
public class ShowTerminatedAction extends Action {

    /**
     * Taken at construction, so the plugin must already be started or getDefault returns null.
     */
    private final IPreferenceStore m_PreferenceStore = InstanceMonitorPlugin.getDefault().getPreferenceStore();

    /**
     * Construct the action
     */
    public ShowTerminatedAction() {
        super("Show terminated instances", IAction.AS_CHECK_BOX);
        // An unset key reads as false, so the box starts unchecked.
        setChecked(m_PreferenceStore.getBoolean(InstanceMonitorPreferenceConstants.P_SHOW_TERMINATED));
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        // JFace flips the check state before run, so isChecked is already the new value.
        m_PreferenceStore.setValue(InstanceMonitorPreferenceConstants.P_SHOW_TERMINATED, isChecked());
    }
}
