/*
 * Shows read-only properties of the selected image: id, owner, location, state and whether it is
 * public.
 */
package com.talleno.studio.amibrowser.properties;

import com.talleno.studio.amibrowser.Messages;
import com.talleno.studio.ui.AbstractPropertyPage;
import com.xerox.amazonws.ec2.ImageDescription;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 
 * The image property page.
 * 
 */
public class ImagePropertyPage extends AbstractPropertyPage {

	/**
	 * Creates the page.
	 */
	public ImagePropertyPage() {
		super();

		// Removes the Restore Defaults and Apply buttons, since the page only displays values.
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(final Composite aParent) {

		final Composite body = new Composite(aParent, SWT.NONE);
		body.setLayout(new FormLayout());

		final ImageDescription id = (ImageDescription) getElement()
				.getAdapter(ImageDescription.class);

		// Each row is placed using the control returned for the previous one, starting from null
		// for the first, so reordering these calls reorders the rows.
		Control top = createPropertyLine(Messages.image_property_id_label, id
				.getImageId(), null, body);
		top = createPropertyLine(Messages.image_property_owner_label, id
				.getImageOwnerId(), top, body);
		top = createPropertyLine(Messages.image_property_location_label, id
				.getImageLocation(), top, body);
		top = createPropertyLine(Messages.image_property_state_label, id
				.getImageState(), top, body);
		// The boolean is shown as the localized yes or no text.
		top = createPropertyLine(Messages.image_property_ispublic_label,
				(id.isPublic() ? Messages.image_property_ispublic_yes_label
						: Messages.image_property_ispublic_no_label), top,
				body);

		return body;
	}
}
