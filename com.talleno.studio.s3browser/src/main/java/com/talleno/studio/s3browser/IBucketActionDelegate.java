/*
 * Contract for an action that is told the current bucket selection and then run.
 */
package com.talleno.studio.s3browser;

import org.eclipse.jface.action.IAction;
import org.jets3t.service.model.S3Bucket;

public interface IBucketActionDelegate
{
  void run(IAction action);

  void selectionChanged(IAction action, S3Bucket bucket);
}
