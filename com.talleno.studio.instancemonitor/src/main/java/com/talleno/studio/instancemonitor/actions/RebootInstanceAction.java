/*
 * Reboots the running instances in the current selection after the user confirms.
 * AbstractInstanceAction enables the action when at least one selected instance is running. The
 * accepted IDs are collected first, the EC2 call then runs under the workbench busy cursor, and
 * any failure is unwrapped and shown in an error dialog.
 */
package com.talleno.studio.instancemonitor.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.instancemonitor.InstanceMonitorPlugin;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Reboot an instance
 */
public class RebootInstanceAction extends AbstractInstanceAction implements ISelectionChangedListener {

    /**
     * Loaded once for the class and shared by every RebootInstanceAction.
     */
    private static final ImageDescriptor REBOOT = InstanceMonitorPlugin.getImageDescriptor("/icons/actions/reboot.png");

    /**
     * Construct the action and disable it by default, the proper state will be set when the selection changes
     */
    public RebootInstanceAction(ISelectionProvider aSelectionProvider, AWSService aEC2) {
        // The super constructor disables the action until the first selection change.
        super(aSelectionProvider, aEC2);
        setImageDescriptor(REBOOT);
        setText("Reboot");
    }

    /**
     * @see com.talleno.studio.instancemonitor.actions.AbstractInstanceAction#acceptInstance(com.xerox.amazonws.ec2.ReservationDescription.Instance)
     */
    protected boolean acceptInstance(Instance aInstance) {
        // Pending, stopped and terminated instances are rejected, so they never reach the reboot
        // call.
        return aInstance.isRunning();
    }

    /**
     * Run the action
     */
    public void run() {
        // Cancel returns false and nothing is sent.
        if (MessageDialog.openConfirm(null, getText(), "Are you sure you want to reboot this instance?")) {
            try {
                // Read here, before the runnable starts, because the runnable can run off the UI
                // thread and must capture a final list.
                final List<String> acceptedInstanceIDs = getAcceptedInstanceIDs();
                PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                    public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
                        try {
                            // One request for all accepted IDs; for example, three selected with
                            // two running sends two IDs.
                            m_EC2.getInstanceService().rebootInstances(acceptedInstanceIDs);
                        } catch (EC2Exception aEx) {
                            // EC2Exception is checked and run may throw only these two types, so
                            // it is wrapped here and unwrapped below.
                            throw new InvocationTargetException(aEx);
                        }
                    }
                });
            } catch (InterruptedException aEx) {
                // cancelled
            } catch (InvocationTargetException aEx) {
                Throwable target = aEx.getTargetException();
                // EC2 failures get the service-specific dialog under the action title; any other
                // wrapped throwable gets a generic message.
                if (target instanceof EC2Exception)
                    CloudStudioUIPlugin.showErrorDialog(getText(), (EC2Exception) target);
                else
                    CloudStudioUIPlugin.showErrorDialog("Cannot reboot instance", aEx.getTargetException());
            }
        }
    }
}
