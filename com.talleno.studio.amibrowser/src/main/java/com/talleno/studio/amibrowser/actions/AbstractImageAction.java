/*
 * Base class for actions that work on image descriptions selected in a viewer. It listens to the
 * selection provider, counts the selected images that the subclass's acceptImage admits, and
 * enables the action while at least one is admitted.
 */
package com.talleno.studio.amibrowser.actions;

import com.talleno.studio.aws.AWSService;
import com.xerox.amazonws.ec2.ImageDescription;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;

public abstract class AbstractImageAction extends SelectionProviderAction {
	
	protected AWSService m_EC2;
	
	protected abstract boolean acceptImage(ImageDescription aImage);
	
	protected AbstractImageAction(ISelectionProvider aProvider, AWSService aEC2) {
		// The text is passed as null here; each subclass sets its own text in its constructor.
		super(aProvider, null);
		m_EC2 = aEC2;
	}
	
	/**
	 * @see org.eclipse.ui.actions.SelectionProviderAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void selectionChanged(IStructuredSelection aSelection) {
		setEnabled(countAccepted() > 0);
	}
	
	@SuppressWarnings("unchecked")
	protected int countAccepted() {
		// The loop treats every selected element as an ImageDescription. An empty selection gives
		// 0, which disables the action.
		List<ImageDescription> images = getStructuredSelection().toList();
		int n = 0;
		for(ImageDescription id : images)
			if(acceptImage(id))
				n++;
		return n;
	}

}
