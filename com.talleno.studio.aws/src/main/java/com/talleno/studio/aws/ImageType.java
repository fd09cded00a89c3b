/*
 * Enumerates the three image kinds, each holding its lowercase id prefix.
 */
package com.talleno.studio.aws;

public enum ImageType {
	
	AMI("ami"), //$NON-NLS-1$
	AKI("aki"), //$NON-NLS-1$
	ARI("ari"); //$NON-NLS-1$
	
	private String m_Prefix;

	private ImageType(String aPrefix) {
		this.m_Prefix = aPrefix;
	}
	
	public String getPrefix() {
		return m_Prefix;
	}
	

}
