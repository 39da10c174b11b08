// Stand-in for OPSS: the audit service, which keeps each registered component's definition.
package oracle.security.jps.service.audit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AuditService {

    private final File logDirectory;
    private final Map<String, Definition> definitions = new HashMap<String, Definition>();

    public AuditService(File logDirectory) {
        this.logDirectory = logDirectory;
    }

    /**
     * A component type that is already registered takes the new definition only when the
     * registration calls it an upgrade of the old one.
     */
    public void register(AuditRegistration registration) throws AuditException {
        String type = registration.getCompType();
        if (type == null) {
            throw new AuditException("the component type is not set");
        }
        Definition definition;
        try (InputStream in = registration.getAuditDefinition();
             JarInputStream xlf = new JarInputStream(registration.getAuditXlf())) {
            definition = new Definition(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(in).getDocumentElement());
            if (xlf.getNextJarEntry() == null) {
                throw new IOException("the translation jar has no entry");
            }
        } catch (Exception e) {
            throw new AuditException("cannot register " + type + ": " + e);
        }
        Definition old = definitions.get(type);
        if (old == null || registration.isUpgradeable(definition.major, definition.minor,
                                                      old.major, old.minor)) {
            definitions.put(type, definition);
        }
    }

    public void unregister(AuditRegistration registration) throws AuditException {
        if (definitions.remove(registration.getCompType()) == null) {
            throw new AuditException(registration.getCompType() + " is not registered");
        }
    }

    public Auditor getAuditor(String componentType) throws AuditException {
        Definition definition = definitions.get(componentType);
        if (definition == null) {
            throw new AuditException(componentType + " is not registered");
        }
        return new Auditor(componentType, definition.events,
                           new File(new File(logDirectory, componentType), "audit_1_0.log"));
    }

    /**
     * There is no admin service in this stand-in.
     */
    public Object getAdminService() {
        return null;
    }

    /** An audit definition: version="major.minor" on its root, and its Event elements. */
    private static class Definition {
        final int major;
        final int minor;
        final Set<String> events = new HashSet<String>();

        Definition(Element root) {
            String[] version = root.getAttribute("version").split("\\.");
            major = Integer.parseInt(version[0]);
            minor = Integer.parseInt(version[1]);
            NodeList list = root.getElementsByTagName("Event");
            for (int i = 0; i < list.getLength(); i++) {
                events.add(((Element) list.item(i)).getAttribute("name"));
            }
        }
    }
}
