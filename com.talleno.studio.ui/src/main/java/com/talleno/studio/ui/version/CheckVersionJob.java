/*
 * Background job that asks a remote server which versions are still supported, then warns the user
 * or shuts down. It builds a query URL from the running version, the build, the standalone flag
 * and a hash of the account number. It parses the returned XML and scans its version elements for
 * one matching this version and build. A match with action "warn" shows a warning dialog. When no
 * element matches, an unsupported-version dialog is shown and, in standalone mode, the workbench
 * is closed. Dialogs run on the UI thread through syncExec, and any failure is passed to the
 * plugin's talkback.
 */
package com.talleno.studio.ui.version;

import com.talleno.studio.aws.AWSPlugin;
import com.talleno.studio.ui.BrowserLaunch;
import com.talleno.studio.ui.CloudStudioUIPlugin;

import java.net.URL;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CheckVersionJob extends Job {
    /**
     * Base address; run appends the query parameters to it.
     */
    private String URL = "http://api.vendor.example/versions.xml";
    
    //-- Constructors
    public CheckVersionJob() {
        super("Cloud Studio version check");
    }
    
    //-- Job
    protected IStatus run(IProgressMonitor aMonitor) {
        try {
            String version = CloudStudioUIPlugin.getDefault().getVersion().getVersionAsString();
            String build = CloudStudioUIPlugin.getDefault().getVersion().getBuildAsString();
            String userid = AWSPlugin.getDefault().getPreferenceStore().getString("credentials_accountid");
            // A null account number falls back to a fixed placeholder; any other value is
            // normalized first.
            if (userid != null) {
                userid = AWSPlugin.normalizeAccountNumber(userid);
            } else {
                userid = "000000000000";
            }
            
            // Only userid.hashCode() is sent, not the account number itself. With version 1.2 and
            // build 5 the query reads "?version=1.2&build=5&sa=true&hash=" plus that hash. Values
            // are appended without URL encoding.
            URL url = new URL(new StringBuilder(URL)
                .append("?version=").append(version)
                .append("&build=").append(build)
                .append("&sa=").append(CloudStudioUIPlugin.getDefault().isStandalone())
                .append("&hash=").append(userid.hashCode())
                .toString());
            SAXReader reader = new SAXReader();
            // do not resolve external entities or DTDs from the downloaded document
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(url);
            
            // A different root tag throws, and the catch below turns that into a talkback report
            // instead of a dialog.
            if (!document.getRootElement().getName().equals("cloud-studio-versions")) {
                throw new IllegalArgumentException(new StringBuilder("Invalid top level tag in ").append(url).toString());
            }

            // Final so the dialog runnables below can read it.
            final String downloadURL = document.getRootElement().attributeValue("download-url");
            
            // Stays true until a version element matches this version and build; if none does, the
            // unsupported dialog below is shown.
            final boolean[] shutdown = new boolean[] { true };
            
            for (final Object o : document.getRootElement().elements("version")) {
                Element currentElement = (Element)o;
                String elementVersion = currentElement.attributeValue("version");
                String elementBuild = currentElement.attributeValue("build");
                final String action = currentElement.attributeValue("action");
                
                // The element's version must equal the running version, and its build must be
                // absent or equal the running build. With version 1.2 and build 5, an element with
                // version="1.2" and no build matches, while version="1.2" build="4" does not.
                if (elementVersion != null && version.equals(elementVersion)
                        && (elementBuild == null || elementBuild.equals(build))) {
                    // syncExec runs the runnable on the UI thread and waits for it to return
                    // before the loop goes on.
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            // Only "warn" shows a dialog; any other action, or none, still counts
                            // as supported and shows nothing.
                            if (action != null && action.equals("warn")) {
                                // Standalone installs are pointed to the download address, others
                                // to the update manager.
                                if (CloudStudioUIPlugin.getDefault().isStandalone()) {
                                    String message = new StringBuilder("Cloud Studio version you are using is old and probably unstable. ")
                                            .append("It is strongly recommended to download the latest version at: ").append(downloadURL).toString();
                                    
                                    new CheckVersionMessage(message).open();
                                } else {
                                    String message = new StringBuilder("Cloud Studio version you are using is old and probably unstable.  ")
                                        .append("Please use Eclipse update manager to get a newer version.").toString();
                
                                    new CheckVersionMessage(message).open();
                                }
                            }
                        }
                    });
                    
                    // Cleared for every match, whatever its action.
                    shutdown[0] = false;
                }
            }
            
            // Reached when no element matched, so this version is treated as unsupported.
            if (shutdown[0]) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (CloudStudioUIPlugin.getDefault().isStandalone()) {
                            String message = new StringBuilder("Cloud Studio version you are using is unsupported and probably unstable. ")
                                .append("Please download the latest version at: ").append(downloadURL).toString();
        
                            new CheckVersionMessage(message).open();
                            // The workbench closes once the dialog's open call returns.
                            PlatformUI.getWorkbench().close();
                        } else {
                            String message = new StringBuilder("Cloud Studio version you are using is unsupported and probably unstable. ")
                                .append("Please use Eclipse update manager to get a newer version.").append(downloadURL).toString();
                            
                            new CheckVersionMessage(message).open();
                        }
                    }
                });
            }
        } catch (Exception aEx) {
            // Errors from the network, the parsing or the root check are reported through
            // talkback, and the job still returns OK.
            CloudStudioUIPlugin.getDefault().talkback(aEx);
        }
        
        return Status.OK_STATUS;
    }
    
    //-- Inner classes
    class CheckVersionMessage extends MessageDialog {
        private FormText m_Message;
        
        //-- Constructors
        public CheckVersionMessage(String aDialogMessage) {
            // The ERROR kind selects the error icon that getImage returns below; button 0 is the
            // default.
            super(null, "Version check", null, aDialogMessage, ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
        }
 
        //-- Protected
        protected Control createMessageArea(Composite composite) {
            Image image = getImage();
            if (image != null) {
                // Assigns the inherited imageLabel field, so the base dialog still sees the label.
                imageLabel = new Label(composite, SWT.NULL);
                image.setBackground(imageLabel.getBackground());
                imageLabel.setImage(image);
                
                GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
            }
            if (message != null) {
                // The toolkit lives as long as the FormText; the dispose listener releases it
                // together with the text.
                FormToolkit tk = new FormToolkit(Display.getDefault());
                m_Message = tk.createFormText(composite, true);
                m_Message.addDisposeListener(aEvent -> tk.dispose());
                
                // The text is escaped before it is wrapped in form tags. parseTags and expandURLs
                // are both true, so the markup is parsed and bare URLs become links.
                m_Message.setText(new StringBuilder("<form><p>")
                        .append(escapeMarkup(message)).append("</p></form>").toString(), true, true);
                m_Message.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                m_Message.addHyperlinkListener(new HyperlinkAdapter() {
                    public void linkActivated(HyperlinkEvent aEvent) {
                        String href = (String) aEvent.getHref();
                        // Only http and https links go to the browser; any other href is ignored,
                        // and a failed launch shows an error dialog.
                        if (href.startsWith("http://") || href.startsWith("https://")) {
                            try {
                                BrowserLaunch.openURL(href);
                            } catch (Exception aEx) {
                                CloudStudioUIPlugin.showErrorDialog("Launch browser", aEx);
                            }
                        }
                    }
                });
                
                // Fills the width, with a width hint taken from the standard minimum message-area
                // width; -1 leaves the height to the content.
                GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
                    .grab(true, false).hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), -1)
                    .applyTo(m_Message);
            }
            return composite;
        }
        
        //-- Private
        private String escapeMarkup(String aText) {
            // Replaces the five markup characters with entities so the message cannot break the
            // form markup: "a<b & c" becomes "a&lt;b &amp; c". createMessageArea calls this only
            // when message is non-null.
            StringBuilder result = new StringBuilder(aText.length());
            for (char c : aText.toCharArray()) {
                switch (c) {
                    case '&': result.append("&amp;"); break;
                    case '<': result.append("&lt;"); break;
                    case '>': result.append("&gt;"); break;
                    case '"': result.append("&quot;"); break;
                    case '\'': result.append("&apos;"); break;
                    default: result.append(c);
                }
            }
            return result.toString();
        }
    }
}
