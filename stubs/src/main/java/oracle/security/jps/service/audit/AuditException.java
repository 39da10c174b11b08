// Stand-in for OPSS: a failure of the audit service.
package oracle.security.jps.service.audit;

import oracle.security.jps.JpsException;

public class AuditException extends JpsException {

    public AuditException(String message) {
        super(message);
    }
}
