/*
 * Viewer sorter that orders keypairs by name while ignoring case, so alpha sorts before Beta, even
 * though uppercase B comes first by raw character code.
 */
package com.talleno.studio.keypairs.views;

import com.xerox.amazonws.ec2.KeyPairInfo;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class KeyPairsSorter extends ViewerSorter {
  
  @Override
  public int compare(Viewer aViewer, Object aE1, Object aE2) {
    KeyPairInfo kp1 = (KeyPairInfo) aE1;
    KeyPairInfo kp2 = (KeyPairInfo) aE2;
    return kp1.getKeyName().compareToIgnoreCase(kp2.getKeyName());
  }
  
}
