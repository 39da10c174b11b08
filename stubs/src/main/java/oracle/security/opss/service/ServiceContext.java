// Stand-in for OPSS: a tenant's context.
package oracle.security.opss.service;

public interface ServiceContext {

    String getName();
}
