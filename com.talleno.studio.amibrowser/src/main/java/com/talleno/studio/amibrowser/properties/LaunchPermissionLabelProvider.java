/*
 * Labels launch permission items in a viewer by their value, which is a user id or a group name.
 */
package com.talleno.studio.amibrowser.properties;

import com.xerox.amazonws.ec2.ImageListAttributeItem;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * 
 * A simple label provider for launch permission entries.
 * 
 */
public class LaunchPermissionLabelProvider extends LabelProvider {

    @Override
    public String getText(final Object aElement) {
        // Any element of another type fails this cast.
        final ImageListAttributeItem item = (ImageListAttributeItem) aElement;
        return item.getValue();
    }
}
