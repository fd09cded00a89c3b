package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.EC2Exception;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * AWS errors as status to display in GUI.
 */
public class EC2Status extends Status {

	/**
	 * Needs a started plugin; before start or after stop, getDefault is null and this throws.
	 */
	public EC2Status(EC2Exception aEx) {
		super(IStatus.ERROR, 
				AWSPlugin.getDefault().getBundle().getSymbolicName(), 
				aEx.getMessage());
		setException(aEx);
	}

}
