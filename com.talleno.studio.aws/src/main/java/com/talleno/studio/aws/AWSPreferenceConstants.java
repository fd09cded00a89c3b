/*
 * Holds fixed string keys for the account number, access key and secret access key, plus one key
 * for the initial-wizard flag.
 */
package com.talleno.studio.aws;

public class AWSPreferenceConstants {

	public static final String P_CREDENTIALS_ACCOUNT_NUMBER = "credentials_accountid"; //$NON-NLS-1$
	public static final String P_CREDENTIALS_ACCESS_KEY = "credentials_accesskey"; //$NON-NLS-1$
	public static final String P_CREDENTIALS_SECRET_ACCESS_KEY = "credentials_secret_accesskey"; //$NON-NLS-1$
	
	public static final String P_SHOW_INITIAL_WIZARD = "ui.show_initial_wizard"; //$NON-NLS-1$
}
