/*
 * Base for actions that work on one selected security group. It listens to a selection provider,
 * caches the group description of the first selected element, and enables itself only while a
 * group is cached. Subclasses read that group through getGroup and may tighten the enablement rule
 * by overriding updateEnablement.
 */
package com.talleno.studio.securitygroups.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.securitygroups.views.GroupDescriptionWrapper;
import com.xerox.amazonws.ec2.GroupDescription;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.SelectionProviderAction;

public abstract class AbstractPermissionAction extends SelectionProviderAction
{
    protected IShellProvider m_ShellProvider;
    private GroupDescription m_Group;
    protected final AWSService m_EC2;
    
    protected AbstractPermissionAction(IShellProvider aShellProvider, ISelectionProvider aProvider, AWSService aEC2)
    {
        // The text starts empty, and each subclass sets its own label.
        super(aProvider, "");
        
        m_EC2 = aEC2;
        m_ShellProvider = aShellProvider;
    }
    
    @Override
	public void selectionChanged(IStructuredSelection aSelection)
	{
		// Elements from this provider must be GroupDescriptionWrapper, or the cast fails.
		if(!aSelection.isEmpty())
			m_Group = ((GroupDescriptionWrapper)aSelection.getFirstElement()).getDescription();
		else
			m_Group = null;
		updateEnablement();
	}
    
    protected void updateEnablement()
    {
		setEnabled( m_Group != null); 
    }
    
    protected GroupDescription getGroup()
    {
        return m_Group;
    }
}
