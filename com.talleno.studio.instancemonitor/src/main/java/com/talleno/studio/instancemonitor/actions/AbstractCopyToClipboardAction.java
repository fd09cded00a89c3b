package com.talleno.studio.instancemonitor.actions;

import com.talleno.studio.aws.AWSService;
import com.xerox.amazonws.ec2.ReservationDescription;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.PlatformUI;

/**
 * Extended by actions that only act on one selected entity, that target needs be accepted, and only accepted
 * entities are to be included in the operation that uses additional internal arguments.
 * <p>
 * Automatically adds the ability to copy string arguments to the clipboard.
 */
public abstract class AbstractCopyToClipboardAction extends AbstractInstanceAction {
    /**
     * Created while the field is initialised, so an action can only be built once the workbench
     * display exists.
     */
    Clipboard m_Clipboard = new Clipboard(PlatformUI.getWorkbench().getDisplay());

    /**
     * Construct the action and disable it by default, the proper state will be set when the selection changes
     */
    protected AbstractCopyToClipboardAction(ISelectionProvider aSelectionProvider, AWSService aEC2) {
        super(aSelectionProvider, aEC2);
    }

    /**
     * @see org.eclipse.ui.actions.SelectionListenerAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void selectionChanged(IStructuredSelection aSelection) {
        // Replaces the inherited count rule. The action is enabled only when exactly one element
        // is selected and it is accepted; that element must be an Instance or the cast fails.
        setEnabled(aSelection.size() == 1 && acceptInstance((ReservationDescription.Instance) aSelection.getFirstElement()));
    }

    /**
     * Copy a string to the system clipboard
     * 
     * @param aString
     *            string to copy
     */
    protected void copy(String aString) {
        // Replaces the whole clipboard content with aString as plain text.
        m_Clipboard.setContents(new String[] { aString }, new Transfer[] { TextTransfer.getInstance() });
    }

    /**
     * Also frees the native clipboard handle.
     */
    public void dispose() {
        m_Clipboard.dispose();
        super.dispose();
    }
}
