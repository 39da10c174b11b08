/*
 * Checks that isUpgradeable, called with the new major and minor and then the existing ones,
 * accepts 1.1 over 1.0 but rejects 2.0 over 1.0 and 1.0 over 1.0.
 */
package oracle.security.tuxopss.audit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TuxAuditRegistrationTest {

    @Test
    public void onlyAHigherMinorOfTheSameMajorIsAnUpgrade() {
        TuxAuditRegistration registration = new TuxAuditRegistration();
        assertTrue(registration.isUpgradeable(1, 1, 1, 0));
        assertFalse(registration.isUpgradeable(2, 0, 1, 0));
        assertFalse(registration.isUpgradeable(1, 0, 1, 0));
    }
}
