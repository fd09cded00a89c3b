package com.talleno.studio.tests.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evtarel.service.s3.S3ServiceBundleActivator;

import org.jets3t.service.S3Service;
import org.jets3t.service.security.AWSCredentials;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The S3 service bundle registers a jets3t S3Service when the keys are given as system properties.
 */
public class S3ServiceBundleTest
{
  private final Bundle m_Bundle = FrameworkUtil.getBundle( S3ServiceBundleActivator.class );

  @After
  public void restartWithoutKeys() throws Exception
  {
    System.clearProperty( "talleno.aws.key" );
    System.clearProperty( "talleno.aws.secretkey" );
    m_Bundle.stop();
    m_Bundle.start();
  }

  @Test
  public void theServiceIsRegisteredOnlyWithBothKeys() throws Exception
  {
    assertEquals( Bundle.ACTIVE, m_Bundle.getState() );
    BundleContext context = m_Bundle.getBundleContext();
    assertNull( "started without keys", context.getServiceReference( S3Service.class.getName() ) );

    System.setProperty( "talleno.aws.key", "cloudstudio" );
    System.setProperty( "talleno.aws.secretkey", "cloudstudio-secret" );
    m_Bundle.stop();
    m_Bundle.start();
    context = m_Bundle.getBundleContext();
    ServiceReference reference = context.getServiceReference( S3Service.class.getName() );
    assertNotNull( reference );
    S3Service service = (S3Service) context.getService( reference );
    assertEquals( "cloudstudio", ( (AWSCredentials) service.getAWSCredentials() ).getAccessKey() );
    assertEquals( service, S3ServiceBundleActivator.getDefault().getService() );
  }
}
