// Stand-in for OPSS: what a component hands the audit service to register itself.
package oracle.security.jps.service.audit;

import java.io.IOException;
import java.io.InputStream;

public interface AuditRegistration {

    String getCompType();

    /** The XML audit definition: its version and the events it defines. */
    InputStream getAuditDefinition() throws IOException;

    /** A jar of the translations of the definition's names. */
    InputStream getAuditXlf() throws IOException;

    boolean isUpgradeable(int newMajor, int newMinor, int existingMajor, int existingMinor);
}
