/*
 * Loads localized label strings for the launch dialog from the "messages" bundle into these static
 * fields through NLS.
 */
package com.talleno.studio.aws.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	public static String launch_dialog_general_any_zone_label;
	public static String launch_dialog_security_nokey_label;

	static {
		// initialize resource bundle
		NLS.initializeMessages("messages", Messages.class); //$NON-NLS-1$
	}

}
