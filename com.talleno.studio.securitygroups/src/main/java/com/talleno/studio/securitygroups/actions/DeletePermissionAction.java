/*
 * Deletes one permission of a security group, so it listens to two selection providers. The base
 * class tracks the selected group, and an anonymous listener tracks the permission chosen in a
 * second viewer. The action is enabled only when both are selected. After confirmation it revokes
 * either the first user/group pair or the first CIDR range of the permission, and it reports EC2
 * failures in an error dialog.
 */
package com.talleno.studio.securitygroups.actions;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.GroupDescription;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Action for deleting a permission 
 *
 */
public class DeletePermissionAction extends AbstractPermissionAction
{
    private GroupDescription.IpPermission m_Permission;
    
	public DeletePermissionAction(IShellProvider aShellProvider, ISelectionProvider aGroupSelectionProvider, ISelectionProvider aPermissionSelectionProvider, AWSService aEC2)
	{
		super(aShellProvider, aGroupSelectionProvider, aEC2);
		setText("Delete");
		// The permission selection is cached here and checked again together with the group on
		// every change. Elements of this provider must be IpPermission, or the cast fails.
		aPermissionSelectionProvider.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent aEvent) {
                IStructuredSelection selection = (IStructuredSelection )aEvent.getSelection();
                if(!selection.isEmpty()) {
                    m_Permission = (GroupDescription.IpPermission)selection.getFirstElement();
                } else {
                    m_Permission = null;
                }
                updateEnablement();
            }
        });
		// Sets the starting state: disabled until both a group and a permission have been picked.
		updateEnablement();
	}
    	
    @Override
    protected void updateEnablement()
    {
		setEnabled( (m_Permission != null) && (getGroup() != null)); 
    }

	@Override
	public void run()
	{
	    try {
	        if( MessageDialog.openConfirm(null, getText(), "Are you sure you want to delete this permission?" ) ) {
	            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
	                public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException
	                {
	                    try {
	                        // Group pairs take priority. If a permission has both pairs and
	                        // ranges, only its first pair is revoked, and a permission with
	                        // neither makes no call.
	                        if(m_Permission.getUidGroupPairs().size() > 0) {
	                            String [] ug = m_Permission.getUidGroupPairs().get(0);
	                            // Element 1 goes where the add-group action passes the source
	                            // group, and element 0 goes where it passes the owner id.
	                            m_EC2.getSecurityService().revokeSecurityGroup(getGroup().getName(), ug[1], ug[0]);
	                        } else if(m_Permission.getIpRanges().size() > 0) {
	                            String cidr = m_Permission.getIpRanges().get(0);
	                            // The protocol and port range come from the permission itself, and
	                            // only the first CIDR of its ranges is revoked.
	                            m_EC2.getSecurityService().revokeSecurityGroup(getGroup().getName(), m_Permission.getProtocol(), m_Permission.getFromPort(), m_Permission.getToPort(), cidr);
	                        }
	                    } catch (EC2Exception aEx) {
	                        throw new InvocationTargetException(aEx);
	                    }
	                }
	            });
	        }
	    } catch (InterruptedException e) {
        } catch (InvocationTargetException aEx) {
            final Throwable target = aEx.getTargetException();
            if(target instanceof EC2Exception) {
                CloudStudioUIPlugin.showErrorDialog(getText(), ((EC2Exception)target));
            } else {
                CloudStudioUIPlugin.showErrorDialog("Cannot delete permission", target);
            }
        }
	}
}
