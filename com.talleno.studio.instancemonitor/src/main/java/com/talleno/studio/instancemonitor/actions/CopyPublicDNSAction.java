package com.talleno.studio.instancemonitor.actions;

import com.talleno.studio.aws.AWSService;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Copies the selected public DNS name to the system clipboard
 */
public class CopyPublicDNSAction extends AbstractCopyToClipboardAction {

    /**
     * Construct the action and disable it by default, the proper state will be set when the selection changes
     */
    public CopyPublicDNSAction(ISelectionProvider aProvider, AWSService aEC2) {
        super(aProvider, aEC2);
        setText("Copy Public DNS Name to Clipboard");
    }

    /**
     * @see com.talleno.studio.instancemonitor.actions.AbstractInstanceAction#acceptInstance(com.xerox.amazonws.ec2.ReservationDescription.Instance)
     */
    protected boolean acceptInstance(Instance aInstance) {
        // Both a non-running state and an empty public DNS name are rejected, so an empty string
        // is never copied.
        if (aInstance.isRunning() && aInstance.getDnsName().length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Run the action
     */
    public void run() {
        // Index 0 exists because the action is enabled only when the single selected instance is
        // accepted.
        copy(getAcceptedInstances().get(0).getDnsName());
    }
}
