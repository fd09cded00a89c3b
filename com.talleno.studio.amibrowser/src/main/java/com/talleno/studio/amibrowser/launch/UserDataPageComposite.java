/*
 * Lays out a single bordered multi-line text field for the user data and exposes it to subclasses
 * through a protected field.
 */
package com.talleno.studio.amibrowser.launch;

import com.talleno.studio.ui.AbstractComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * A composite used for the user data launch page.
 * 
 */
public abstract class UserDataPageComposite extends AbstractComposite {
	
	protected Text m_UserData;

	/**
	 * Creates the composite.
	 * 
	 * @param aParent
	 * 			the parent composite
	 */
	UserDataPageComposite(final Composite aParent) {
		super(aParent, SWT.NONE);
		
		this.setLayout(new FormLayout());
		FormData fd;

		final Text txt_UserData = m_UserData = new Text(this, SWT.MULTI
				| SWT.BORDER);
		txt_UserData.setLayoutData(fd = new FormData());
		// Top and left are inset by horizontalMargin and right and bottom by verticalMargin, so
		// the text stretches with the composite in both directions.
		fd.left = fd.top = new FormAttachment(0, horizontalMargin);
		fd.right = fd.bottom = new FormAttachment(100, -verticalMargin);
	}
}
