/*
 * Shows the key, content type, length, last-modified date, ETag, bucket and owner of an object as
 * read-only lines stacked in a FormLayout. Each createPropertyLine call gets the control returned
 * by the call before it, and the first call gets null.
 */
package com.talleno.studio.s3browser.properties;

import com.talleno.studio.aws.WS3Object;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.AbstractPropertyPage;

import java.text.DateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.model.S3Owner;

/**
 * The general property page of an object, with the values the bucket listing gave. A value the
 * listing does not hold is left empty.
 */
public class ObjectPropertyPage extends AbstractPropertyPage {

	public ObjectPropertyPage() {
		super();
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(final Composite aParent) {
		final Composite body = new Composite(aParent, SWT.NONE);
		body.setLayout(new FormLayout());

		// The page relies on its element adapting to WS3Object; the values come from that S3Object
		// as it is held, with no request to S3.
		final S3Object object = ((WS3Object) getElement().getAdapter(WS3Object.class)).getTarget();
		final S3Owner owner = object.getOwner();

		Control top = createPropertyLine(Messages.properties_object_general_key_label, object
				.getKey(), null, body);
		top = createPropertyLine(Messages.properties_object_general_content_type_label,
				(object.getContentType() != null ? object.getContentType() : ""), top, body);
		// The length is the raw byte count, so 1536 bytes show as 1536.
		top = createPropertyLine(Messages.properties_object_general_length_label, String
				.valueOf(object.getContentLength()), top, body);
		// Formatted in the default locale's date-time style; a missing date gives an empty line
		// instead.
		top = createPropertyLine(Messages.properties_object_general_lastmodified_label,
				(object.getLastModifiedDate() != null ? DateFormat.getDateTimeInstance().format(
						object.getLastModifiedDate()) : ""), top, body);
		top = createPropertyLine(Messages.properties_object_general_etag_label,
				(object.getETag() != null ? object.getETag() : ""), top, body);
		top = createPropertyLine(Messages.properties_object_general_bucket_label, object
				.getBucketName(), top, body);
		top = createPropertyLine(Messages.properties_object_general_owner_name_label,
				(owner != null ? owner.getDisplayName() : ""), top, body);
		top = createPropertyLine(Messages.properties_object_general_owner_id_label,
				(owner != null ? owner.getId() : ""), top, body);

		return body;
	}
}
