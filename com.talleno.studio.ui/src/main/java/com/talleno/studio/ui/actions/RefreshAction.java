/*
 * Action that reruns a given background job, disabled while that job runs and enabled again once
 * it finishes.
 */
package com.talleno.studio.ui.actions;

import com.talleno.studio.ui.CloudStudioUIPlugin;
import com.talleno.studio.ui.internal.Messages;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class RefreshAction extends AWSAction {
    private Job m_Job;
    
    //-- Constructors
    public RefreshAction(Job aJob) {
        m_Job = aJob;
        
        setText(Messages.actions_refresh_text);
        setToolTipText(Messages.actions_refresh_tooltip);
        setImageDescriptor(CloudStudioUIPlugin.getImageDescriptor("/icons/actions/refresh.png"));
        
        // This job listener and the inherited service callbacks write the same enabled flag, so
        // whichever fires last decides whether the action can be clicked.
        IJobChangeListener listener = new JobChangeAdapter() {
            public void aboutToRun(IJobChangeEvent aEvent) {
                setEnabled(false);
            }
            
            public void done(IJobChangeEvent aEvent) {
                setEnabled(true);
            }
        };
        
        m_Job.addJobChangeListener(listener);
    }
    
    //-- Public
    public void run() {
        // Cancel only asks a running or waiting run to stop; schedule then queues the job again,
        // and a run that ignores the cancel is rerun after it ends.
        m_Job.cancel();
        m_Job.schedule();
    }
}
