/*
 * Chooses a TuxOPSS implementation for a service type. Only AUDIT yields an object, the
 * TuxOpssAudit singleton; every other type returns null, so callers must check the result.
 */
package oracle.security.tuxopss.common;

import oracle.security.tuxopss.audit.TuxOpssAudit;

public class TuxOPSSFactory {
	public static TuxOPSS getTuxOPSS(TuxOPSSType type) {
		// Passing a null type makes the switch throw NullPointerException.
		switch (type) {
			case JSE_IDENTITY:
			return null;
			case JEE_IDENTITY:
			return null;
			case AUDIT:
				return TuxOpssAudit.getInstance();
			case POLICY_MANAGEMENT:
				return null;

			case JSE_SUBJECT_SECURITY:
				return null;

			case JEE_SUBJECT_SECURITY:
			return null;
			case TRUST_CLIENT:
                            return null;
			case CREDENTIAL_STORE:
				return null;
			case KEY_STORE:
				return null;

			case AUTHORIZATION:
				return null;
			default:
				return null;
		}
	}
}
