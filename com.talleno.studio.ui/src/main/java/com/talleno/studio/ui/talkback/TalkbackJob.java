/*
 * Background job that reports a Throwable by posting a form with a subject and a body to a fixed
 * HTTP endpoint. The subject carries the version, the build and a timestamp; the body holds the
 * stack traces of the throwable and its causes, with carriage returns stripped. Network failures
 * are ignored and the job returns OK whatever happens.
 */
package com.talleno.studio.ui.talkback;

import com.talleno.studio.ui.CloudStudioUIPlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TalkbackJob extends Job {
    private Throwable m_Exception;
    
    //-- Constructors
    public TalkbackJob(Throwable aException) {
        super("Send talkback notofication");
        
        m_Exception = aException;
    }
    
    //-- Job
    @Override
    protected IStatus run(IProgressMonitor aMonitor) {
        HttpClient client = new HttpClient();
        // Connection attempts give up after 5000 ms, so an unreachable server does not hold the
        // job.
        client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
        
        PostMethod post = new PostMethod("http://api.vendor.example/talkback.php");
        NameValuePair[] data = { new NameValuePair("subject", createSubject()),
                new NameValuePair("body", createBody()) }; 
        post.setRequestBody(data);
        
        // Any failure is swallowed; releaseConnection in finally frees the connection whether or
        // not the post worked.
        try {
            client.executeMethod(post);
        } catch (Exception aEx) {
        } finally {
            post.releaseConnection();
        }

        return Status.OK_STATUS;
    }
    
    //-- Private
    private String createBody() {
        Throwable current = m_Exception;
        StringBuffer result = new StringBuffer();
        HashSet<Throwable> processed = new HashSet<Throwable>();

        // Walks the cause chain, and the processed set stops a cycle. For an Exception caused by
        // an Error, the Error's trace is added next; since current is only reassigned for an
        // Exception, the next check finds the Error already processed and the loop ends.
        while (current != null && !processed.contains(current)) {
            result.append(getStackTraceAsString(current));
            
            processed.add(current);
            if (current instanceof Exception) {
                current = current.getCause();
            }
            
            result.append("\n");
        }
        
        // Stripping \r leaves only \n line ends in the body.
        return result.toString().replaceAll("\r", "");
    }
    
    private String getStackTraceAsString(Throwable aThrowable) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        
        // printStackTrace also prints the "Caused by" sections, so each cause shows up again in
        // its own later trace.
        aThrowable.printStackTrace(ps);
        
        return new String(bos.toByteArray());
    }
    
    private String createSubject() {
        // Produces for example "P:STANDALONE V:1.2 B:5 TS: " followed by the current date.
        return new StringBuilder("P:STANDALONE")
            .append(" V:").append(CloudStudioUIPlugin.getDefault().getVersion().getVersionAsString())
            .append(" B:").append(CloudStudioUIPlugin.getDefault().getVersion().getBuildAsString())
            .append(" TS: ").append(new Date().toString())
            .toString();
    }
}
