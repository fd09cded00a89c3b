/*
 * Base action whose enabled state follows the availability of an AWSService: it starts disabled,
 * turns on when the service is reported available and turns off again when it goes away.
 */
package com.talleno.studio.ui.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.AWSServiceListener;

import org.eclipse.jface.action.Action;
import org.osgi.framework.ServiceEvent;

public class AWSAction extends Action implements AWSServiceListener {
    //-- Constructors
    public AWSAction() {
        setEnabled(false);
    }
    
    //-- Public
    public void onServiceAvailable(AWSService aService) {
        setEnabled(true);
    }
    
    public void onServiceUnavailable() {
        setEnabled(false);
    }
    
    //-- ServiceListener
    public void serviceChanged(ServiceEvent aEvent) {
        
    }
}
