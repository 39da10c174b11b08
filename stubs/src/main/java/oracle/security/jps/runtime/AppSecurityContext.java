// Stand-in for OPSS: the security context of the running application.
package oracle.security.jps.runtime;

import oracle.security.opss.service.ServiceContext;

public class AppSecurityContext {

    /**
     * Null: there is no tenant outside a multitenant application server.
     */
    public static ServiceContext getTenantContext() {
        return null;
    }
}
