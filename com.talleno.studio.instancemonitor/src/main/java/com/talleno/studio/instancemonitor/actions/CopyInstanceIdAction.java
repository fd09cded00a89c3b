package com.talleno.studio.instancemonitor.actions;

import com.talleno.studio.aws.AWSService;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Copies the selected instance ID to the system clipboard
 */
public class CopyInstanceIdAction extends AbstractCopyToClipboardAction {

    /**
     * Construct the action and disable it by default, the proper state will be set when the selection changes
     */
    public CopyInstanceIdAction(ISelectionProvider aProvider, AWSService aEC2) {
        super(aProvider, aEC2);
        setText("Copy Instance ID to Clipboard");
    }

    /**
     * @see com.talleno.studio.instancemonitor.actions.AbstractInstanceAction#acceptInstance(com.xerox.amazonws.ec2.ReservationDescription.Instance)
     */
    protected boolean acceptInstance(Instance aInstance) {
        // Only running instances qualify; pending or stopped ones leave the action disabled.
        return aInstance.isRunning();
    }

    /**
     * Run the action
     */
    public void run() {
        // Index 0 exists because the action is enabled only when the single selected instance is
        // accepted.
        copy(getAcceptedInstances().get(0).getInstanceId());
    }
}
