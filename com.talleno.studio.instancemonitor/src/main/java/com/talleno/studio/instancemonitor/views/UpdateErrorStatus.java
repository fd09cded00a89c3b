/*
 * Wraps a message and an exception as an error status attributed to this plug-in's bundle symbolic
 * name, with the code set to Status.OK, which is zero.
 */
package com.talleno.studio.instancemonitor.views;

import com.talleno.studio.instancemonitor.InstanceMonitorPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class UpdateErrorStatus extends Status
{
    public UpdateErrorStatus(
        String    aMessage,
        Throwable aException)
    {
        super(IStatus.ERROR, InstanceMonitorPlugin.getDefault().getBundle().getSymbolicName(), Status.OK, aMessage, aException);
    }

}
