package com.talleno.studio.s3browser.properties;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.aws.WS3Object;
import com.talleno.studio.s3browser.Messages;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.PropertyPage;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Object;

/**
 * The metadata property page of an object. The listing holds no metadata, so the object's details
 * are fetched from S3 when the page opens; if that fails an error is shown and the table stays
 * empty.
 */
public class ObjectMetadataPropertyPage extends PropertyPage {

	public ObjectMetadataPropertyPage() {
		super();
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(final Composite aParent) {
		final Table table = new Table(aParent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		final TableColumn key = new TableColumn(table, SWT.LEFT);
		key.setText(Messages.properties_object_metadata_column_key_title);
		key.setWidth(150);
		final TableColumn value = new TableColumn(table, SWT.LEFT);
		value.setText(Messages.properties_object_metadata_column_value_title);
		value.setWidth(250);

		final S3Object object = ((WS3Object) getElement().getAdapter(WS3Object.class)).getTarget();
		try {
			final S3Object details = AWSPlugin.getAWS().getS3Service().getObjectDetails(object);
			// Sorted by name, so the lines keep one order.
			for (final Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(details.getMetadataMap()).entrySet()) {
				new TableItem(table, SWT.NONE).setText(new String[] {
						String.valueOf(entry.getKey()),
						String.valueOf(entry.getValue()) });
			}
		} catch (final S3ServiceException aEx) {
			CloudStudioUIPlugin.showErrorDialog(Messages.properties_object_metadata_error_title, aEx);
		}

		return table;
	}
}
