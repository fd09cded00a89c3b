/*
 * Manages EC2 key pairs through the Jec2 client from the base service, keeping the last full
 * listing in a cache and telling registered listeners about creations and deletions. Reads go
 * through describeKeyPairs, which refetches when the cache is empty or bypassed. createKeyPair,
 * deleteKeyPair and setServices all clear the cache, so the next cached read sees the change.
 * Listener calls are queued on the SWT display thread rather than made inside the calling method.
 */
package com.talleno.studio.aws.internal;

import com.talleno.studio.aws.EC2KeypairListener;
import com.talleno.studio.aws.KeyService;
import com.xerox.amazonws.ec2.EC2Exception;
import com.xerox.amazonws.ec2.Jec2;
import com.xerox.amazonws.ec2.KeyPairInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jets3t.service.S3Service;

public class KeyServiceImpl extends AbstractEC2Service implements KeyService
{	
    private ArrayList<EC2KeypairListener> m_KeyPairListeners = new ArrayList<EC2KeypairListener>();
    /**
     * Null means nothing is cached; callers are handed this same list object until something
     * clears it.
     */
    private List<KeyPairInfo> m_KeyPairs;
    
    public List<KeyPairInfo> describeKeyPairs(boolean aUseCache) throws EC2Exception
	{
        if (m_KeyPairs == null || !aUseCache)
        {
        	// An empty name array requests every key pair, not a filtered set.
        	m_KeyPairs = getJEC2().describeKeyPairs(new String[0]);
        }
        return m_KeyPairs;
    }

    @Override
    public void setServices(Jec2 aJEC2, S3Service aS3)
    {
    	super.setServices(aJEC2, aS3);
        // The cached list came from the previous client, so it is dropped.
        m_KeyPairs = null;
    }
    
	public KeyPairInfo createKeyPair(final String aName) throws EC2Exception
	{
	    final KeyPairInfo key = getJEC2().createKeyPair(aName);
	    fireKeyPairCreated(key);
	    m_KeyPairs = null;
	    return key;
	}

	public void deleteKeyPair(final KeyPairInfo aKeyPair) throws EC2Exception {
	    getJEC2().deleteKeyPair(aKeyPair.getKeyName());
	    fireKeyPairDeleted(aKeyPair);
	    m_KeyPairs = null;
	}

	public void addKeyPairListener(EC2KeypairListener aListener)
	{
	    m_KeyPairListeners.add(aListener);
	}

	public void removeKeyPairListener(EC2KeypairListener aListener)
	{
	    m_KeyPairListeners.remove(aListener);
	}

	private void fireKeyPairCreated(final KeyPairInfo aKeyPair)
	{
	    for (final EC2KeypairListener listener : m_KeyPairListeners)
	    {
	        Display.getDefault().asyncExec(new Runnable()
			{
	            public void run()
				{
	                listener.keyPairCreated(aKeyPair);
	            }
	        });
	    }
	}
	
	private void fireKeyPairDeleted(final KeyPairInfo aKeyPair)
	{
	    for (final EC2KeypairListener listener : m_KeyPairListeners)
	    {
	        Display.getDefault().asyncExec(new Runnable()
			{
	            public void run()
				{
	                listener.keyPairDeleted(aKeyPair);
	            }
	        });
	    }
	}
}
