/*
 * Callback pair fired when the AWS service becomes usable or stops being usable.
 */
package com.talleno.studio.aws;

public interface AWSServiceListener {
	void onServiceAvailable(AWSService aService);

	void onServiceUnavailable();
}
