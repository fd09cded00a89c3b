/*
 * Reads the version and build strings from the bundle's version.properties and returns them
 * unchanged; a missing key yields "undefined".
 */
package com.talleno.studio.ui.version;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class Version extends Plugin {
    private String m_Build;
    private String m_Version;

    public Version(Bundle aBundle) throws Exception {
        Properties properties = new Properties();
        // try-with-resources closes the stream, and read errors propagate out of the constructor.
        try (InputStream in = aBundle.getResource("version.properties").openStream()) {
            properties.load(in);
        }
        
        m_Version = properties.getProperty("studio.version", "undefined");
        m_Build = properties.getProperty("studio.build", "undefined");
    }
    
    public String getBuildAsString() {
        return m_Build;
    }
    
    public String getVersionAsString() {
        return m_Version;
    }
}
