// Stand-in for OPSS: starts JPS from the XML file named by oracle.security.jps.config.
package oracle.security.jps;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class JpsStartup {

    /**
     * Takes the audit log directory from the config's auditLogDirectory element, relative to the
     * config file's folder.
     */
    public void start() throws JpsException {
        String config = System.getProperty("oracle.security.jps.config");
        if (config == null) {
            throw new JpsException("oracle.security.jps.config is not set");
        }
        File file = new File(config).getAbsoluteFile();
        String auditLogDirectory;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file);
            auditLogDirectory = XPathFactory.newInstance().newXPath()
                    .evaluate("/jpsConfig/auditLogDirectory", document).trim();
        } catch (Exception e) {
            throw new JpsException("cannot read the JPS config " + file + ": " + e);
        }
        JpsContextFactory.context =
                new JpsContext(new File(file.getParentFile(), auditLogDirectory));
    }
}
