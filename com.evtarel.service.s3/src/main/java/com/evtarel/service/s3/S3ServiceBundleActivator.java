/*
 * Publishes an S3 client as an OSGi service. On start, when both credential system properties are
 * set, one REST client is built and registered under the S3Service name, and stop withdraws it.
 * Other code reaches the activator through the static default and either takes the shared client
 * or builds its own from given credentials.
 */
package com.evtarel.service.s3;

import java.util.Properties;

import org.jets3t.service.S3Service;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.security.AWSCredentials;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class S3ServiceBundleActivator implements BundleActivator
{
    private ServiceRegistration m_ServiceRegistration;
    private RestS3Service m_S3Service;
    private static S3ServiceBundleActivator s_Default;
    
    public S3ServiceBundleActivator()
    {
    }

    public void start(BundleContext aContext) throws Exception 
    {
        String key = System.getProperty("talleno.aws.key");
        String secretKey = System.getProperty("talleno.aws.secretkey");
        // If either property is missing, no shared client is built or registered.
        if (key != null && secretKey != null)
        {
            AWSCredentials awsCredentials = new AWSCredentials(key, secretKey);
            m_S3Service = new RestS3Service(awsCredentials);
            m_ServiceRegistration = aContext.registerService(
                S3Service.class.getName(), m_S3Service, new Properties());
        }
        // Set on every start, even without credentials, so getDefault works while getService()
        // throws.
        s_Default = this;
    }

    public void stop(BundleContext context) throws Exception 
    {
        if (m_ServiceRegistration != null)
        {
            m_ServiceRegistration.unregister();
        }
    }
    
    public static S3ServiceBundleActivator getDefault()
    {
        return s_Default;
    }
    
    public S3Service getService() throws S3ServiceException
    {
        if (m_S3Service == null)
            throw new S3ServiceException("Default service is not available");
        return m_S3Service;
    }
    
    /**
     * Builds a new, unregistered client on each call, and the activator keeps no reference to it.
     */
    public S3Service getService(String aKey, String aSecretKey) throws S3ServiceException
    {
        AWSCredentials awsCredentials = new AWSCredentials(aKey, aSecretKey);
        return new RestS3Service(awsCredentials);
    }

}
