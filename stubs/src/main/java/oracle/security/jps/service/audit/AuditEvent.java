// Stand-in for OPSS: one audit record, before an Auditor logs it.
package oracle.security.jps.service.audit;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuditEvent {

    final String eventType;
    final boolean status;
    final String message;
    String eventCategory;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    /**
     * The context and the source are not recorded by this stand-in.
     */
    public AuditEvent(Object context, String eventType, Object source, boolean status,
                      String message) {
        this.eventType = eventType;
        this.status = status;
        this.message = message;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }
}
