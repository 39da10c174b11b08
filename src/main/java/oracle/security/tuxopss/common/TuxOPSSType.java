/*
 * Service kinds that TuxOPSSFactory.getTuxOPSS switches on to pick an implementation.
 */
package oracle.security.tuxopss.common;

public enum TuxOPSSType {
	JSE_IDENTITY,
	JEE_IDENTITY,
	AUTHORIZATION,
	POLICY_MANAGEMENT,
	CREDENTIAL_STORE,
	KEY_STORE,
	JSE_SUBJECT_SECURITY,
	JEE_SUBJECT_SECURITY,
	AUDIT,
	TRUST_CLIENT
	
}
