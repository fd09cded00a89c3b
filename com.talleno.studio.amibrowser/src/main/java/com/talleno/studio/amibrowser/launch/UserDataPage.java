package com.talleno.studio.amibrowser.launch;

import org.eclipse.swt.widgets.Composite;

/**
 * 
 * The launch page for entering user data.
 * 
 */
public class UserDataPage extends UserDataPageComposite {

    /**
     * Creates the page.
     * 
     * @param aParent
     *            the parent composite
     */
    UserDataPage(final Composite aParent) {
        super(aParent);
    }

    /**
     * Sets the initial userData.
     * 
     * @param aUserData
     *            the user data
     */
    public void setUserData(final String aUserData) {
        // Null becomes empty text because SWT Text.setText rejects null.
        if (aUserData != null) {
            m_UserData.setText(aUserData);
        } else {
            m_UserData.setText(""); //$NON-NLS-1$
        }
    }

    /**
     * Gets the user data.
     * 
     * @return the user data
     */
    public String getUserData() {
        // Returns the text as typed, an empty string when nothing was entered.
        return m_UserData.getText();
    }

}
