/*
 * Orders image rows by image id using String.compareTo, which is case-sensitive and character by
 * character, so "ami-10" sorts before "ami-2".
 */
package com.talleno.studio.amibrowser.imageviewer;

import com.xerox.amazonws.ec2.ImageDescription;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ImageSorter extends ViewerSorter {

  public int compare(Viewer aViewer, Object aE1, Object aE2) {
    
    ImageDescription id1 = (ImageDescription) aE1;
    ImageDescription id2 = (ImageDescription) aE2;
    return id1.getImageId().compareTo(id2.getImageId());
  }
}
