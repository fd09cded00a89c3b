/*
 * Background job that lists every bucket through S3Service. It passes the collection, or the
 * S3ServiceException, to its job listeners, which run on the job's thread.
 */
package com.talleno.studio.s3browser.view;

import com.talleno.studio.aws.S3Service;
import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.AbstractJob;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jets3t.service.S3ServiceException;

public class ListBucketsJob extends AbstractJob<Collection<WS3Bucket>> {

    private S3Service m_S3Service;

    public ListBucketsJob(S3Service aService) {
        super(Messages.list_buckets_job_name);
        m_S3Service = aService;
    }

    @Override
    protected IStatus run(IProgressMonitor aMonitor) {
        try {
            // No progress is reported through the monitor; the whole list arrives in a single
            // callback.
            fireOnSuccess(m_S3Service.listAllBuckets());
        } catch (S3ServiceException aEx) {
            fireOnError(aEx);
        }
        // Returns OK even after a failure, because the error is reported only through fireOnError.
        return Status.OK_STATUS;
    }

}
