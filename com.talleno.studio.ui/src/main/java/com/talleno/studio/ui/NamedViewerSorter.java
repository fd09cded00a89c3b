package com.talleno.studio.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * This sort objects based on their name (case is being ignored).
 * 
 * @see ViewerSorter
 */
public class NamedViewerSorter extends ViewerSorter
{

  
  @Override
  public int compare( Viewer aViewer, Object aE1, Object aE2 )
  {
    if ( aE1 instanceof Named && aE2 instanceof Named )
    {
      Named n1 = (Named) aE1;
      Named n2 = (Named) aE2;
      
      // The comparison ignores case, so "web" and "Web" sort as equal.
      return n1.getName().compareToIgnoreCase( n2.getName() );
    }
    else
    {
      // When either element is not Named, the default label-based ordering is used.
      return super.compare( aViewer, aE1, aE2 );
    }
  }

}
