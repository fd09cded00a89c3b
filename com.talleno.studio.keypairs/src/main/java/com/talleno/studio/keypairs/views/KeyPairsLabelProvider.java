/*
 * Table label provider that shows a keypair's name in column 0 and its fingerprint in column 1,
 * with no images. Because isLabelProperty returns false, property changes never cause the viewer
 * to relabel a row.
 */
package com.talleno.studio.keypairs.views;

import com.xerox.amazonws.ec2.KeyPairInfo;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class KeyPairsLabelProvider implements ITableLabelProvider {

  public Image getColumnImage(Object aElement, int aColumnIndex) {
    return null;
  }

  public String getColumnText(Object aElement, int aColumnIndex) {
    KeyPairInfo kp = (KeyPairInfo) aElement;
    switch (aColumnIndex) {
    case 0: return kp.getKeyName();
    case 1: return kp.getKeyFingerprint();
    }
    // Any other column index falls through to this placeholder text.
    return "##";
  }

  public void addListener(ILabelProviderListener aListener) {
  }

  public void dispose() {
  }

  public boolean isLabelProperty(Object aElement, String aProperty) {
    return false;
  }

  public void removeListener(ILabelProviderListener aListener) {
  }

}
