/*
 * Lets workbench viewers show an EC2 image description by its image ID by adapting it to
 * IWorkbenchAdapter. The factory offers only that one adapter type and answers null for any other
 * object or type.
 */
package com.talleno.studio.amibrowser;

import com.xerox.amazonws.ec2.ImageDescription;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchAdapter;

@SuppressWarnings("unchecked")
public class ImageDescriptorAdapterFactory implements IAdapterFactory {

	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
	 *      java.lang.Class)
	 */
	public Object getAdapter(Object aAdaptableObject, Class aAdapterType) {
		if (aAdaptableObject instanceof ImageDescription && aAdapterType.equals(IWorkbenchAdapter.class))
			return new WorkbenchAdapter() {
				public String getLabel(Object aObject) {
					ImageDescription id = (ImageDescription) aObject;
					return id.getImageId();
				}
			};
		return null;
	}

	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}
}
