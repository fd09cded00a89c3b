/*
 * Holds the preference key under which the chosen image filter is stored.
 */
package com.talleno.studio.amibrowser;

public interface ImageBrowserPreferenceConstants {
	
	public static final String P_FILTER_SELECTION = "filter.selection"; //$NON-NLS-1$

}
