/*
 * Operation codes that a caller hands to TuxOPSS.run together with a Properties object, naming
 * which security action the implementation should carry out.
 */
package oracle.security.tuxopss.common;

/**
 * Each constant's ordinal follows its declaration order, so inserting or reordering constants
 * changes ordinal values for any code that relies on them.
 */
public enum Operation
{
	GRANT_PERM,
        REVOKE_PERM,
        SET_CRED,
	RESET_CRED,
        GET_CRED,
	DEL_CRED,
	DEL_ALL_CRED,
	GET_CRED_MAP,
	CREATE_KEY_STORE,
	DEL_KEY_STORE,
	LIST_KEY_STORES,
	CHANGE_KEY_STORE_PWD,
	EXPORT_KEY_STORE,
	IMPORT_KEY_STORE,
	CREATE_DEMO_CA_CERT,
	GEN_SEC_KEY,
	CHANGE_KEY_PWD,
	LIST_ALIASES,
	GET_CERTS,
	GET_SEC_KEY_PROPS,
	EXPORT_CERT_REQ,
        EXPORT_CERTS,
        IMPORT_CERTS,
        DEL_KEY_STORE_ENTRY,
        ROLL_OVER_MASTER_KEY,
        ADD_USER,
        ADD_ROLE,
        DROP_USER,
        DROP_ROLE,
        GRANT_ROLE,
        CHECK_USER_PROFILE,
        CHECK_ROLE_PROFILE,
        REGISTER_COMPONENT,
        UNREGISTER_COMPONENT,
        LOG_EVENT,
        ISSUE_TOKEN,
        SEND_TOKEN,
        GET_APP,
        CREATE_APP,
        DELETE_APP,
        GET_SYS_PERM,
        GRANT_SYS,
        REVOKE_SYS,
        CHECK_SYS_PERM
}
