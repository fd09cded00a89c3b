package com.talleno.studio.s3browser.properties;

import com.talleno.studio.aws.WS3Bucket;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.AbstractPropertyPage;

import java.text.DateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Owner;

/**
 * The general property page of a bucket. A value the bucket does not hold, such as the creation
 * date of a bucket created in this session, is left empty.
 */
public class BucketPropertyPage extends AbstractPropertyPage {

	public BucketPropertyPage() {
		super();
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(final Composite aParent) {
		final Composite body = new Composite(aParent, SWT.NONE);
		body.setLayout(new FormLayout());

		final S3Bucket bucket = ((WS3Bucket) getElement().getAdapter(WS3Bucket.class)).getTarget();
		final S3Owner owner = bucket.getOwner();

		Control top = createPropertyLine(Messages.properties_bucket_general_name_label, bucket
				.getName(), null, body);
		// jets3t's location of US is null; a listed bucket does not know its location.
		top = createPropertyLine(Messages.properties_bucket_general_location_label,
				(!bucket.isLocationKnown() ? "" : S3Bucket.LOCATION_EUROPE.equals(bucket
						.getLocation()) ? Messages.location_europe_label : Messages.location_us_label),
				top, body);
		top = createPropertyLine(Messages.properties_bucket_general_creation_date_label,
				(bucket.getCreationDate() != null ? DateFormat.getDateTimeInstance().format(
						bucket.getCreationDate()) : ""), top, body);
		top = createPropertyLine(Messages.properties_bucket_general_owner_name_label,
				(owner != null ? owner.getDisplayName() : ""), top, body);
		top = createPropertyLine(Messages.properties_bucket_general_owner_id_label,
				(owner != null ? owner.getId() : ""), top, body);

		return body;
	}
}
