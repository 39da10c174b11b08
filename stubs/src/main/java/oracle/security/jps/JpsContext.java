// Stand-in for OPSS: the services of the started JPS; the audit service is the only one.
package oracle.security.jps;

import java.io.File;

import oracle.security.jps.service.audit.AuditService;

public class JpsContext {

    private final AuditService auditService;

    JpsContext(File auditLogDirectory) {
        auditService = new AuditService(auditLogDirectory);
    }

    public Object getServiceInstance(Class<?> serviceClass) {
        return serviceClass == AuditService.class ? auditService : null;
    }
}
