package com.talleno.studio.instancemonitor.actions;

import com.talleno.studio.aws.AWSService;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Extended by actions that act on selected entities, which need being accepted and only accepted entities are used in
 * the operation.
 */
public abstract class AbstractInstanceAction extends SelectionProviderAction {

    protected AWSService m_EC2;

    /**
     * Construct the action and disable it by default, the proper state will be set when the selection changes
     */
    protected AbstractInstanceAction(ISelectionProvider aSelectionProvider, AWSService aEC2) {
        // No label is passed here; each subclass sets its text after this constructor returns.
        super(aSelectionProvider, null);
        m_EC2 = aEC2;
        setEnabled(false);
    }

    /**
     * @see org.eclipse.ui.actions.SelectionListenerAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void selectionChanged(IStructuredSelection aSelection) {
        // Enabled as soon as one selected instance is accepted; rejected instances in the same
        // selection are left out of the operation.
        setEnabled(countAccepted() > 0);
    }

    /**
     * Check if the action accepts the specified instance.
     * 
     * @param aInstance
     *            instance to check
     * @return true if the instance is one of the supported types, false if not
     */
    protected abstract boolean acceptInstance(Instance aInstance);

    /**
     * Count how many selected instances are accepted
     * 
     * @return number of accepted instances
     */
    protected int countAccepted() {
        int count = 0;
        // Unchecked conversion: every selected element must be an Instance, otherwise the loop
        // throws ClassCastException.
        List<Instance> instances = getStructuredSelection().toList();
        for (Instance instance : instances)
            if (acceptInstance(instance))
                count++;
        return count;
    }

    /**
     * Get all the accepted instances
     * 
     * @return accepted instances
     */
    protected List<Instance> getAcceptedInstances() {
        // Builds a new list in selection order, empty when nothing is accepted; callers may change
        // it without touching the selection.
        List<Instance> instances = getStructuredSelection().toList();
        List<Instance> tmp = new ArrayList<Instance>();
        for (Instance instance : instances)
            if (acceptInstance(instance))
                tmp.add(instance);
        return tmp;
    }

    /**
     * Get the IDs of all the accepted instances
     * 
     * @return instance IDs
     */
    protected List<String> getAcceptedInstanceIDs() {
        List<String> ids = new ArrayList<String>();
        List<Instance> tmp = getAcceptedInstances();
        // One ID per accepted instance, in selection order; with three selected and two running, a
        // running-only action gets two IDs.
        for (Instance instance : tmp)
            if (acceptInstance(instance))
                ids.add(instance.getInstanceId());
        return ids;
    }
}
