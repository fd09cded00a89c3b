package com.talleno.studio.aws;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jets3t.service.S3ServiceException;

/**
 * S3 errors as status to display in GUI.
 */
public class S3Status extends Status {

	public S3Status(S3ServiceException aEx) {
		// Needs a started plugin; before start or after stop, getDefault is null and this throws.
		super(IStatus.ERROR, 
				AWSPlugin.getDefault().getBundle().getSymbolicName(), 
				aEx.getMessage());
		setException(aEx);
	}

}
