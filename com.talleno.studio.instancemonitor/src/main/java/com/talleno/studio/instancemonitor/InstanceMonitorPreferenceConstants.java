/*
 * Holds the preference key for showing terminated instances.
 */
package com.talleno.studio.instancemonitor;

public class InstanceMonitorPreferenceConstants {
    // Preferences keys
    public static final String P_SHOW_TERMINATED = "showTerminatedInstances";
}
