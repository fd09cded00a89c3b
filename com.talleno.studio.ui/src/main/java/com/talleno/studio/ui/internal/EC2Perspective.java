/*
 * Builds the initial layout of the EC2 perspective with the editor area hidden, placing views into
 * bottom, left and right folders and adding a shortcut to another perspective.
 */
package com.talleno.studio.ui.internal;

import com.talleno.studio.ui.CloudStudioUIPlugin;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class EC2Perspective implements IPerspectiveFactory {

    @Override
    public void createInitialLayout(IPageLayout aLayout) {
        String editorArea = aLayout.getEditorArea();
        
        aLayout.setEditorAreaVisible(false);
        // Not fixed, so users may move, close and resize the views placed below.
        aLayout.setFixed(false);

        // The ratio is the share kept by the part above the split, so 0.70f leaves the bottom
        // folder 30% of the height.
        IFolderLayout bottom = aLayout.createFolder("bottom", IPageLayout.BOTTOM, 0.70f, editorArea);
        bottom.addView("com.talleno.cloudtools.instancemonitor.monitorview");
        bottom.addView("com.talleno.studio.s3browser.browserview");
        bottom.addView("org.eclipse.pde.runtime.LogView");
        // The progress view is added only when running standalone.
        if (CloudStudioUIPlugin.getDefault().isStandalone()) {
            bottom.addView("com.talleno.studio.standalone.progress");
        }

        IFolderLayout left = aLayout.createFolder("left", IPageLayout.LEFT, 0.50f, editorArea);
        left.addView("com.talleno.studio.amibrowser.browserview");
        
        // Splits what remains of the editor area after the left folder, at half its width.
        IFolderLayout right = aLayout.createFolder("right" , IPageLayout.RIGHT, 0.50f, editorArea);
        right.addView("com.talleno.studio.keypairs.keypairsview");
        right.addView("com.talleno.studio.securitygroups.securitygroupsview");
        right.addView("com.talleno.studio.ipaddresses.view");
        
        aLayout.addPerspectiveShortcut("com.talleno.cloudtools.ui.perspective.profile");
    }

}
