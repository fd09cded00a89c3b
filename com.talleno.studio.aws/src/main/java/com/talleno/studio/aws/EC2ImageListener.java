/*
 * Callbacks that receive the ImageDescription of an image when it is registered or deregistered.
 */
package com.talleno.studio.aws;

import com.xerox.amazonws.ec2.ImageDescription;

public interface EC2ImageListener {
	
	void imageRegistered(ImageDescription aImage);
	
	void imageDeregistered(ImageDescription aImage);

}
