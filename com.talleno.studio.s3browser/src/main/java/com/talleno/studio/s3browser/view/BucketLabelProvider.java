/*
 * Supplies the text for each row of the object table, with no images. Column 0 shows the key.
 * Column 1 shows the content length, formatted by the StorageUnit that StorageUnit.of picks for
 * that size. Column 2 shows the last-modified date in the default date-time style. The listener,
 * dispose and isLabelProperty methods do no work.
 */
package com.talleno.studio.s3browser.view;

import com.talleno.studio.aws.WS3Object;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.jets3t.service.model.S3Object;

public class BucketLabelProvider implements ITableLabelProvider {

    /**
     * Built once in the default locale's date-time style and shared by every instance of this
     * provider.
     */
    private static final DateFormat s_Format = SimpleDateFormat.getDateTimeInstance();

    public Image getColumnImage(Object aElement, int aColumnIndex) {
        return null;
    }

    public String getColumnText(Object aElement, int aColumnIndex) {
        // Every element is cast to WS3Object, so the viewer's input must hold only WS3Object
        // values; any other type raises ClassCastException here.
        S3Object object = ((WS3Object) aElement).getTarget();

        switch (aColumnIndex) {
        case 0:
            return object.getKey();
        case 1:
            long size = object.getContentLength();
            return StorageUnit.of(size).format(size);
        case 2:
            return s_Format.format(object.getLastModifiedDate());
        }
        // A column index outside 0 to 2 gets null text.
        return null;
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
