/*
 * Modal dialog for picking a target instance and a device name to attach a given volume to.
 * createDialogArea fills the instance combo with running instances in the volume's availability
 * zone, fetched behind a busy cursor, and fills the device combo with fixed names. The button bar
 * then enables OK only if an instance is selectable. okPressed copies both choices into fields,
 * which the caller reads through getInstance and getDevice after open returns OK.
 */
package com.talleno.studio.ebs.internal.volumes;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.aws.EC2Status;
import com.talleno.studio.ui.StudioStatus;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.ReservationDescription.Instance;
import com.xerox.amazonws.ec2.VolumeInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class AttachVolumeDialog extends Dialog
{
	private AttachVolumeDialogComposite m_Composite;
	private AWSService m_AWS;
	/**
	 * Stays null until okPressed runs; a cancelled dialog leaves it and m_Device unset.
	 */
	private Instance m_Instance;
	private String m_Device;
	private VolumeInfo m_Volume;
	
	protected AttachVolumeDialog(AWSService aAWS, VolumeInfo aVolume, Shell aParentShell)
	{
		super(aParentShell);
		m_AWS = aAWS;
		m_Volume = aVolume;
	}
	protected void configureShell(Shell aNewShell)
	{
		super.configureShell(aNewShell);
		aNewShell.setText("Attach Volume");
	}
	protected Control createDialogArea(Composite aParent)
	{
		m_Composite = new AttachVolumeDialogComposite(aParent);
		m_Composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		final ComboViewer instancesViewer = m_Composite.getInstance();
		instancesViewer.setContentProvider(new ArrayContentProvider());
		instancesViewer.setLabelProvider(new LabelProvider()
		{
			public String getText(Object aElement)
			{
				return ((Instance)aElement).getInstanceId();
			}
		});
		try
		{
			// The describe call runs off the UI thread, and widgets are touched only inside the
			// syncExec below.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress()
			{
				public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException
				{
					try
					{
						final ArrayList<Instance> instances = new ArrayList<>();
						for (Instance instance : m_AWS.getInstanceService().describeInstances())
						{
							// Keeps only running instances whose availability zone equals the
							// volume's. For example, if three instances are running and one of
							// them is in the volume's zone, just that one is listed.
							if (instance.isRunning() && instance.getAvailabilityZone().equals(m_Volume.getZone()))
							{
								instances.add(instance);
							}
						}
						// syncExec blocks the worker until the combo is filled, so the selection
						// check after busyCursorWhile sees the final state.
						Display.getDefault().syncExec(new Runnable()
						{
							public void run()
							{
								instancesViewer.setInput(instances);
								if (instances.size()>0)
								{
									instancesViewer.setSelection(new StructuredSelection(instances.get(0)));
								}
								else
								{
									instancesViewer.getControl().setEnabled(false);
								}
							}
						});
					}
					catch (EC2Exception aEx)
					{
						throw new InvocationTargetException(aEx);
					}
				}
			});
		}
		catch (InvocationTargetException aEx)
		{
			// On this failure path the combo has no input and no selection.
			IStatus status = new StudioStatus(aEx.getTargetException());
			if (aEx.getTargetException() instanceof EC2Exception)
			{
				status = new EC2Status((EC2Exception)aEx.getTargetException());
			}
			StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);
		}
		catch (InterruptedException aEx)
		{
			//Operation cancelled
		}
		// Without a listed instance the combo is disabled, which also keeps OK disabled.
		instancesViewer.getControl().setEnabled(!instancesViewer.getSelection().isEmpty());
		
		ComboViewer devicesViewer = m_Composite.getDevice();
		devicesViewer.setContentProvider(new ArrayContentProvider());
		devicesViewer.setLabelProvider(new LabelProvider());
		ArrayList<String> devices = new ArrayList<>();
		// The upper bound is exclusive, so this yields 25 names, /dev/sda through /dev/sdy.
		for (char letter = 'a'; letter < 'z' ; letter++)
		{
			devices.add("/dev/sd" + letter);
		}
		devicesViewer.setInput(devices);
		// Preselects /dev/sda so the device combo never starts empty.
		devicesViewer.setSelection(new StructuredSelection(devices.get(0)));
		return m_Composite;
	}
	protected Point getInitialSize()
	{
		return new Point(300, 200);
	}
	protected void okPressed()
	{
		// Both values are copied before super.okPressed closes the dialog and disposes its
		// widgets, so the getters stay readable afterwards.
		m_Instance = (Instance)((IStructuredSelection)m_Composite.getInstance().getSelection()).getFirstElement();
		m_Device = m_Composite.getDevice().getCombo().getText();
		super.okPressed();
	}
	public Instance getInstance()
	{
		return m_Instance;
	}
	public String getDevice()
	{
		return m_Device;
	}
	protected void createButtonsForButtonBar(Composite aParent)
	{
		super.createButtonsForButtonBar(aParent);
		// JFace builds the dialog area before the button bar, so the combo's enabled state is
		// already final here. A disabled combo means OK starts disabled.
		getButton(Dialog.OK).setEnabled(m_Composite.getInstance().getControl().getEnabled());
	}
}
