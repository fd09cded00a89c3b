package com.talleno.studio.aws;

import com.talleno.studio.aws.internal.AWSServiceImpl;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class AWSPlugin extends AbstractUIPlugin {

	private static AWSPlugin s_Instance;
	private AWSServiceImpl m_AWSService;

	@Override
	public void start(BundleContext aContext) throws Exception {
		// The base class start runs before this instance becomes reachable through getDefault.
		super.start(aContext);
		s_Instance = this;
		// The service is given this plugin, so it is created only after the singleton is set.
		m_AWSService = new AWSServiceImpl(this);
	}

	@Override
	public void stop(BundleContext aContext) throws Exception {
		// From here on, getDefault returns null and getAWS throws NullPointerException.
		s_Instance = null;
		super.stop(aContext);
	}

	public static AWSPlugin getDefault() {
		return s_Instance;
	}
	
	/**
	 * Usable only between start and stop.
	 */
	public static AWSService getAWS() {
		return s_Instance.m_AWSService;
	}
	
	/**
	 * Remove spaces or dashes from account numbers as generally used in the
	 * AWS Web UI.
	 * @param aAccountNumber AWS account number, e.g. "123-456-789 0"
	 * @return normalized account number without spaces or dashes, e.g. "1234567890"
	 */
	public static String normalizeAccountNumber(String aAccountNumber) {
		// Only dashes and spaces are removed; null input throws.
		return aAccountNumber.trim().replaceAll("-", "").replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
