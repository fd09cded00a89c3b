/*
 * Background job that asks the key service for the keypair list and gives it to listeners through
 * fireOnSuccess, or gives the EC2Exception to them through fireOnError.
 */
package com.talleno.studio.keypairs.views;

import com.talleno.studio.aws.AWSService;
import com.talleno.studio.ui.AbstractJob;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UpdateKeyPairsJob extends AbstractJob<Collection<KeyPairInfo>> {

  private AWSService m_EC2;
  
  public UpdateKeyPairsJob(AWSService aEC2) {
    super("Update Key Pairs");
    m_EC2 = aEC2;
  }

  @Override
  protected IStatus run(IProgressMonitor aMonitor) {
    try {
      fireOnSuccess(m_EC2.getKeyService().describeKeyPairs(false));
    } catch (EC2Exception aEx) {
      fireOnError(aEx);
    }
    // OK is returned even on failure, because the error has already gone to the listeners rather
    // than into the job's status.
    return Status.OK_STATUS;
  }
  
}
