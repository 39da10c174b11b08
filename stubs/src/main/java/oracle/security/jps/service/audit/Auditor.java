// Stand-in for OPSS: logs a registered component's events to its audit log.
package oracle.security.jps.service.audit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class Auditor {

    private final String componentType;
    private final Set<String> events;
    private final File logFile;

    Auditor(String componentType, Set<String> events, File logFile) {
        this.componentType = componentType;
        this.events = events;
        this.logFile = logFile;
    }

    /**
     * True when the component's definition defines the event; there is no filter beyond that.
     */
    public boolean isEnabled(String eventType, boolean status, Map attributes) {
        return events.contains(eventType);
    }

    /**
     * Appends one line: the time, component type, category, event type, status, message and
     * then each attribute as name=value.
     */
    public void log(AuditEvent event) throws AuditException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        StringBuilder line = new StringBuilder(format.format(new Date()))
                .append(' ').append(componentType)
                .append(' ').append(event.eventCategory)
                .append(' ').append(event.eventType)
                .append(' ').append(event.status ? "success" : "failure")
                .append(" message=\"").append(event.message).append('"');
        for (Map.Entry<String, Object> attribute : event.getAttributes().entrySet()) {
            Object value = attribute.getValue();
            line.append(' ').append(attribute.getKey()).append('=')
                .append(value instanceof Date ? format.format(value) : value);
        }
        logFile.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8")) {
            out.write(line.append(System.lineSeparator()).toString());
        } catch (IOException e) {
            throw new AuditException("cannot write the audit log " + logFile + ": " + e);
        }
    }
}
