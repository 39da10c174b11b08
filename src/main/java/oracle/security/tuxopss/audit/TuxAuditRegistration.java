/*
 * Implements AuditRegistration so that OPSS can load a component's audit event definition. Both
 * definition streams are opened as files named component_events.xml and component_events_xlf.jar
 * in the directory given by the oracle.tuxedo.opss.event.config.dir system property; loadResource
 * builds each file path through getOpssConfigDir. The component type starts as
 * tuxedo_opss_template and can be replaced through setCompType. Returned streams are left open for
 * the caller to close.
 */
package oracle.security.tuxopss.audit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import oracle.security.jps.service.audit.AuditRegistration;

public class TuxAuditRegistration implements AuditRegistration {

    /**
     * Starts as the default component type; setCompType replaces it.
     */
    private String compType = "tuxedo_opss_template";

    // File names relative to the OPSS event config directory
    private static final String COMPONENT_EVENTS      = "component_events.xml";
    private static final String COMPONENT_EVENTS_XLF  = "component_events_xlf.jar";

    /**
     * Always reports auditing as enabled.
     */
    public boolean enableAuditService()
    {
      return true;
    }

    static String convertStreamToString(java.io.InputStream is) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as a single token; an empty stream yields "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    //========================================
    // Public APIs
    //========================================
    public InputStream getAuditDefinition() throws IOException {
        try {
            // Get the component_events.xml InputStream
            InputStream is = loadResource(COMPONENT_EVENTS);
            if(is == null) {
               String errmsg = new String(
                 "load component files \"" + COMPONENT_EVENTS + "\" failed!");
               throw new FileNotFoundException(errmsg);
            }
            return is;
        }
        catch(IOException ex)  {
            // Unwrap them and just re-throw the original ones.
            Throwable cause = ex.getCause();
            // A wrapped IOException cause is rethrown in place of its wrapper; otherwise the
            // caught exception itself goes on, such as a FileNotFoundException from
            // FileInputStream when the file does not exist.
            if (cause instanceof IOException)
                throw (IOException) cause;
            if (cause instanceof FileNotFoundException)
                throw (FileNotFoundException) cause;
            else
                throw ex;
        }
    }

    public InputStream getAuditXlf() throws IOException {
        try {
            InputStream is = loadResource(COMPONENT_EVENTS_XLF);
            if(is == null) {
               String errmsg = new String(
                 "load component files \"" + COMPONENT_EVENTS_XLF + "\" failed!");
               throw new FileNotFoundException(errmsg);
            }

            return is;
        }
        catch(IOException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof IOException)
                throw (IOException) cause;
            if (cause instanceof FileNotFoundException)
                throw (FileNotFoundException) cause;
            else
                throw ex;
        }
    }

    public String getCompType() {
     return compType;
    }

    public void setCompType(String component_type) {
     compType = component_type;
    }

    /**
     * Allows an upgrade only within the same major version to a higher minor: 1.3 over 1.2 is
     * true, while 1.2 over 1.2 and 2.0 over 1.5 are both false.
     */
    public boolean isUpgradeable(int newMajor, int newMinor,
                                 int existingMajor, int existingMinor) {
        return (newMajor == existingMajor && newMinor > existingMinor);
    }

    //========================================
    // Internal Utility methods
    //========================================

    private String getFilePath(Package aPackage) {

    // Turns package dots into the platform separator and adds a trailing one, so
    // oracle.security.tuxopss.audit becomes oracle/security/tuxopss/audit/ on Unix.
    StringBuffer buf = new StringBuffer(aPackage.getName());
    for (int i = 0; i < buf.length(); i++) {
        if (buf.charAt(i) == '.')
            buf.setCharAt(i, File.separatorChar);
    }
    buf.append(File.separatorChar);

    return buf.toString();
    }

    // Opens the named file in the directory given by the
    // oracle.tuxedo.opss.event.config.dir system property
    private InputStream loadResource (String name) throws IOException {

        InputStream is = null;

        String filePath = getFilePath(this.getClass().getPackage());

        String OpssEventConfigDir = getOpssConfigDir();
        // With the system property unset, loading fails with an IOException instead of opening any
        // file.
        if (OpssEventConfigDir == null) {
               String errmsg = new String(
                 "cannot get the oracle.tuxedo.opss.event.config.dir in Tuxedo Java Server Configuration File");
               throw new IOException(errmsg);
        }

        // The configured directory already ends in a separator, so the joined path has two in a
        // row, as in /cfg//component_events.xml for a directory of /cfg.
        String myfile = OpssEventConfigDir + "/" + name;
        FileInputStream input = new FileInputStream(myfile);
        is = input;

        return is;
    }
    
    private String getOpssConfigDir(){
    	// Null when the property is unset, which callers use to detect a missing configuration.
    	String OpssConfigDir = System.getProperty("oracle.tuxedo.opss.event.config.dir", null);
       	if (OpssConfigDir ==null)
            return null;

        StringBuffer buf = new StringBuffer(OpssConfigDir);
        buf.append(File.separatorChar);

        return buf.toString();    	
    }

}
