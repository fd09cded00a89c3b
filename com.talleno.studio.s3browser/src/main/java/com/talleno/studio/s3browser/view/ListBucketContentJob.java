/*
 * Background job that lists the objects of one bucket through S3Service. It passes the resulting
 * collection, or the S3ServiceException, to its job listeners.
 */
package com.talleno.studio.s3browser.view;

import com.talleno.studio.aws.S3Service;
import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.aws.WS3Object;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.AbstractJob;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jets3t.service.S3ServiceException;

public class ListBucketContentJob extends AbstractJob<Collection<WS3Object>> {

    private S3Service m_S3;

    /**
     * Set by schedule(WS3Bucket) just before scheduling; run reads the bucket set most recently.
     */
    private WS3Bucket m_Bucket;

    public ListBucketContentJob(S3Service aS3) {
        super(Messages.list_bucket_content_job_name);
        m_S3 = aS3;
    }

    @Override
    protected IStatus run(IProgressMonitor aMonitor) {
        try {
            // m_Bucket must be non-null here, so the job has to be started through
            // schedule(WS3Bucket) and not the plain schedule().
            fireOnSuccess(m_S3.listObjects(m_Bucket.getTarget()));
        } catch (S3ServiceException aEx) {
            fireOnError(aEx);
        }
        // OK is returned even on failure, because the exception has already gone to the listeners
        // through fireOnError.
        return Status.OK_STATUS;
    }

    public void schedule(WS3Bucket aBucket) {
        m_Bucket = aBucket;
        schedule();
    }
}
