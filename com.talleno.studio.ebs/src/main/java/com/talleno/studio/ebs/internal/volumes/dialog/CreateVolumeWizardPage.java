/*
 * Builds the page's controls and keeps m_Size parsed from the size field, setting page completion
 * from it. It fills the snapshot combo with a placeholder entry followed by every completed
 * snapshot fetched from the EBS service. The fetch runs in a busy-cursor operation off the UI
 * thread, and the list is handed back to the viewer through syncExec. The snapshot and zone
 * getters also read their widgets through syncExec, so the wizard's background finish can call
 * them. getSize returns the cached field instead.
 */
package com.talleno.studio.ebs.internal.volumes.dialog;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.EBSService;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.ui.StudioStatus;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.SnapshotInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Page for volume size, zone and snapshot. getSnapshot and getAvailabilityZone may be called from a
 * non-UI thread.
 */
public class CreateVolumeWizardPage extends WizardPage {
	private CreateVolumeWizardPageControl m_Control;
	/**
	 * Null whenever the size text is not an integer; it is written only by the modify listener.
	 */
	protected Integer m_Size;
	/**
	 * Identity sentinel for the "none" entry: the label provider matches it with ==, and
	 * getSnapshot drops it through its instanceof check.
	 */
	private Object NO_SNAPSHOT = new Object();

	protected CreateVolumeWizardPage() {
		super("", "Specify new volume information", null);
	}

    public void createControl(Composite aParent) {
		m_Control = new CreateVolumeWizardPageControl(aParent);
		m_Control.getVolumeSize().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent aEvent) {
				m_Size = convertSize(m_Control.getVolumeSize().getText());
				setPageComplete(m_Size != null);
            }
        });
		// Set after the listener is registered so that the listener fires, giving m_Size the value
		// 1 and marking the page complete from the start.
		m_Control.getVolumeSize().setText("1");
		m_Control.getZone().setZoneByName(null);
		final ComboViewer snapshotsViewer = m_Control.getSnapshot();
		snapshotsViewer.setContentProvider(new ArrayContentProvider());
		snapshotsViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object aElement) {
				if (aElement == NO_SNAPSHOT)
					return "<NONE>";
				return ((SnapshotInfo)aElement).getSnapshotId();
			}
		});
 		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
					try {
					    final List<Object> snapshots = new ArrayList<Object>();
					    snapshots.add(NO_SNAPSHOT);
						for (SnapshotInfo ssi : AWSPlugin.getAWS().getEBSService().describeSnapshots()) {
    				        // Snapshots are offered only when their status equals the completed
    				        // constant; the placeholder always stays first.
    				        if (ssi.getStatus().equals(EBSService.SNAPSHOT_COMPLETED))
        				        snapshots.add(ssi);
				        }
				        // The viewer may only be touched on the UI thread, and syncExec blocks
				        // until the input and the default selection are applied.
				        Display.getDefault().syncExec(new Runnable() {
				            public void run() {
	    				        snapshotsViewer.setInput(snapshots);
	                            snapshotsViewer.setSelection(new StructuredSelection(NO_SNAPSHOT));
				            }
				        });
                    } catch (EC2Exception aEx) {
						throw new InvocationTargetException(aEx);
                    }
				}
			});
 		} catch (InvocationTargetException aEx) {
		    IStatus status = new StudioStatus(aEx.getTargetException());
		    if (aEx.getTargetException() instanceof EC2Exception)
		        status = new EC2Status((EC2Exception)aEx.getTargetException());
			// After a failure the combo has no input, but setControl below still runs, so the page
			// is shown.
			StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.BLOCK);
 		} catch (InterruptedException aEx) {
		}
		setControl(m_Control);
 	}

 	/**
 	 * For example, "20" gives 20, while "2.5" or an empty field makes parseInt throw and gives
 	 * null.
 	 */
 	protected Integer convertSize(String aText) {
 		try {
			return Integer.parseInt(aText);
		} catch (NumberFormatException aEx) {
		}
		return null;
	}
 	
 	public SnapshotInfo getSnapshot() {
 	    // The one-element array lets the runnable hand its value back to this thread once syncExec
 	    // returns.
 	    final SnapshotInfo[] result = new SnapshotInfo[1];
 	    Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	Object o = ((IStructuredSelection)m_Control.getSnapshot().getSelection()).getFirstElement();
 	    	    // Both the placeholder and an empty selection fall through to null.
 	    	    if (o instanceof SnapshotInfo)
 	    		    result[0] = (SnapshotInfo)o;
 	    	    else
 	    		    result[0] = null;
            }
 	    });
 	    return result[0];
 	}
 	
    /**
     * Cached by the modify listener, so unlike the other getters it needs no switch to the UI
     * thread.
     */
    public Integer getSize() {
		return m_Size;
	}

	public String getAvailabilityZone() {
	    final String[] zone = new String[1];
	    Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	zone[0] = m_Control.getZone().getZoneAsName();
            }
	    });
		return zone[0];
	}
}
