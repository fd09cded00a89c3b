package com.talleno.studio.ui;

import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.Job;

/**
 * This abstract {@link Job} adds the ability to add {@link Listener} that
 * are responding to success or failure methodologies. 
 */
public abstract class AbstractJob<T> extends Job
{

  /**
   * Listeners are called in the order added. Adding one twice makes it fire twice.
   */
  private ArrayList<Listener<T>> m_Listeners = new ArrayList<Listener<T>>();

  /**
   * Listen to the job outcome.
   */
  public static interface Listener<T>
  {

    /**
     * Called when the {@link Job} as successfully finished.
     * 
     * @param aData - the returned data (might be null).
     */
    void onSuccess( T aData );

    /**
     * Called if the job fails. 
     * 
     * @param aError - the {@link Throwable} or {@link Exception} that caused the job to fail.
     */
    void onError( Throwable aError );

  }

  /**
   * Constructor
   * 
   * @param aName - the name of the job
   */
  public AbstractJob( String aName )
  {
    super( aName  );
  }

  /**
   * Add a {@link AbstractJob.Listener} to the job.
   * 
   * @param aListener - the listener to add.
   */
  public void addJobListener( AbstractJob.Listener<T> aListener )
  {
    m_Listeners.add( aListener );
  }

  /**
   * Remove a {@link AbstractJob.Listener} from the job.
   * 
   * @param aListener - the listener to remove.
   */
  public void removeJobListener( AbstractJob.Listener<T> aListener )
  {
    m_Listeners.remove( aListener );
  }

  /**
   * Fire the success event. 
   * 
   * @param aData - the (optional) data to be returned by the job.
   */
  protected void fireOnSuccess( T aData )
  {
    // Listeners run on the calling thread, which is the job's worker thread when called from
    // run(). UI listeners must switch to the display thread themselves.
    for ( AbstractJob.Listener<T> listener : m_Listeners )
    {
      listener.onSuccess( aData );
    }
  }

  /**
   * Fire the on error event.
   * 
   * @param aError - the cause of the failure.
   */
  protected void fireOnError( Throwable aError )
  {
    for ( AbstractJob.Listener<T> listener : m_Listeners )
    {
      listener.onError( aError );
    }
  }
}
