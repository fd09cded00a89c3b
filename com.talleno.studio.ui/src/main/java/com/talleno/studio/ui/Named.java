package com.talleno.studio.ui;

/**
 * This provide information for {@link Named} objects.
 * 
 */
public interface Named
{

  /**
   * @return the object name.
   */
  String getName();

}
