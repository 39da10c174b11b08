/*
 * Runs a Tuxedo Java server that passes audit records to OPSS auditing. At boot, tpsvrinit turns
 * the autoadv server property off, advertises the TUXJPSAUDIT method under the service name
 * .TUXJPSAUDIT, starts JPS and registers the audit component through the shared static
 * TuxOpssAudit instance. Each TUXJPSAUDIT call reads six string fields from the request's FML32
 * buffer, copies them into Properties and runs a LOG_EVENT operation, replying TPSUCCESS or
 * TPFAIL. The registration done at boot comes before the events that later service calls log
 * through the same singleton.
 */
import com.oracle.tuxedo.tjatmi.TPSVCINFO;
import com.oracle.tuxedo.tjatmi.TuxATMITPException;
import com.oracle.tuxedo.tjatmi.TuxATMITrace;
import com.oracle.tuxedo.tjatmi.TuxAppContext;
import com.oracle.tuxedo.tjatmi.TuxException;
import com.oracle.tuxedo.tjatmi.TuxedoJavaServer;

import java.io.IOException;
import java.util.Properties;

import oracle.security.jps.JpsException;
import oracle.security.jps.JpsStartup;
import oracle.security.tuxopss.audit.TuxOpssAudit;
import oracle.security.tuxopss.common.Operation;

import weblogic.wtc.jatmi.Ferror;
import weblogic.wtc.jatmi.TypedBuffer;
import weblogic.wtc.jatmi.TypedFML32;

public class TuxAuditServer extends TuxedoJavaServer {

	/**
	 * Debug level passed to every tmjdebug trace call in this class.
	 */
	public static final int  TJOPSS_DBGLVL=310;
	/**
	 * Shared static handle, assigned from TuxOpssAudit.getInstance() in tpsvrinit and again on
	 * every service call.
	 */
	public static TuxOpssAudit TJOpssAudit=null;	
	
	public int tpsvrinit() throws TuxException {

		TuxAppContext myAppCtxt = null;

		// The autoadv property is set to no before any advertising, so the service name is bound
		// only by the explicit tpadvertise call below.
		setServerProperty("tuxedo.tjatmi.serverclass.autoadv", "no",
				0L);

		myAppCtxt = getTuxAppContext();

		TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "> Handling in TuxAuditServer tpsvrinit() ");
		
		try {
			// Binds the service name .TUXJPSAUDIT to the TUXJPSAUDIT method of this class; if that
			// fails, the error is logged and boot goes on unless the TPFAIL tpreturn itself
			// throws.
			myAppCtxt.tpadvertise(
					".TUXJPSAUDIT",	// sname
					this.getClass().getName(),	// cname
					"TUXJPSAUDIT",		//	socname
					-2147483648L);
		} catch (TuxATMITPException te) {
			myAppCtxt.userlog("TuxATMITPException: " + te);
			try {
				myAppCtxt.tpreturn(
						1,	// TPFAIL
						0L,
						null,
						0L);
			} catch (Exception ex) {
				myAppCtxt.userlog("Exception: " + ex);
				throw new TuxException(ex.getMessage());
			}
		}	
	
		// A JPS startup failure is only logged and printed, so boot still goes on to component
		// registration.
		try {
			JpsStartup jpsStartup = new JpsStartup();
			jpsStartup.start();
		} catch (JpsException e) {
			myAppCtxt.userlog("JpsException: " + e);
			e.printStackTrace();
		}

		// Any exception during registration ends in a TuxException, which fails the boot.
		try {
			int RegistStatus=0;
			
			TJOpssAudit = TuxOpssAudit.getInstance();
			String comp_type = TJOpssAudit.getAuditComponentType();
			
			Operation op = null;

			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "JVM option comp_type is :" + comp_type);

			Properties prop = new Properties();
			
			// We are a standalone component, not JEE attached
			prop.setProperty("isJee", Boolean.FALSE.toString());

			// Registers the component in non-JEE mode; the status read back afterwards is not
			// checked.
			op = Operation.REGISTER_COMPONENT;
			TJOpssAudit.run(myAppCtxt, op, prop);
			RegistStatus = TJOpssAudit.getRegistStatus();


			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "OPSS REGISTER_COMPONENT");
			myAppCtxt.userlog("[INFO]TuxAuditServer is booted with OPSS audit component registered successfully, the component type is \"" + comp_type + "\"");

		} catch (Exception e) {
			try {
				System.out.println("TuxAuditServer.tpsvrinit() return TPFAIL");
				
				myAppCtxt.tpreturn(
						1,	// TPFAIL
						0L,
						null,
						0L);
			} catch (Exception ex) {
				// Logs the cause rather than the exception, so a cause-less exception shows up as
				// "Exception: null".
				Throwable cause_ex = ex.getCause();
				myAppCtxt.userlog("Exception: " + cause_ex);
				throw new TuxException(ex.getMessage());
			}
		
			// Reached when the TPFAIL tpreturn did not throw; boot still fails with the original
			// message.
			throw new TuxException(e.getMessage());			
		}
	
		System.out.println("TuxAuditServer.tpsvrinit()");
		
		TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "< TuxAuditServer.tpsvrinit() ");

		return 0;	//  success
	}

	public void tpsvrdone() {
		System.out.println("TuxAuditServer.tpsvrdone()");
	}

	/**
	 * The request buffer must be FML32: a ClassCastException from the cast is not one of the
	 * caught types and leaves the method uncaught.
	 */
	public void TUXJPSAUDIT (TPSVCINFO rqst) throws TuxException {
		TuxAppContext myAppCtxt = null;	
		String opss_aud_eventtype;
		String opss_aud_visitorid;
		String opss_aud_msg;
		String opss_aud_status;
		String opss_aud_starttime;
		String opss_aud_endtime;
        	
		myAppCtxt = getTuxAppContext();

		TypedBuffer mySvcData = rqst.getServiceData();
		try{
			TypedFML32 opss_fbfr32 = (TypedFML32)mySvcData;

			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "< Handling in TUXJPSAUDIT() ");

			String type = mySvcData.getType();
			String subtype = mySvcData.getSubtype();
			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "DATA Type:" + "["+type+"]-" + "[" +subtype+"]");

			// FML32 field ids of the audit record fields
			opss_aud_eventtype = (String)opss_fbfr32.Fget(167778714,0);
			opss_aud_visitorid = (String)opss_fbfr32.Fget(167778715,0);
			opss_aud_msg = (String)opss_fbfr32.Fget(167778716,0);
			opss_aud_status = (String)opss_fbfr32.Fget(167778717,0);
			opss_aud_starttime = (String)opss_fbfr32.Fget(167778718,0);
			opss_aud_endtime = (String)opss_fbfr32.Fget(167778719,0);
			
			// The request's app key is traced here but is not placed in the audit properties.
			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "opss_aud_eventtype:" + "["+opss_aud_eventtype+"]");
			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "opss_aud_visitorid:" + "["+opss_aud_visitorid+"]");
			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "opss_aud_msg:" + "["+opss_aud_msg+"]");
			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "opss_aud_status:" + "["+opss_aud_status+"]");
			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "getAppKey:" + "["+rqst.getAppKey()+"]");
			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "opss_aud_starttime:" + "["+opss_aud_starttime+"]");
			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "opss_aud_endtime:" + "["+opss_aud_endtime+"]");
			
			// Fetches the singleton again on each call instead of relying on the field set at
			// boot.
			TJOpssAudit = TuxOpssAudit.getInstance();
			String comp_type = TJOpssAudit.getAuditComponentType();
			
			Operation op = null;

			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "JVM option comp_type is :" + comp_type);

			Properties prop = new Properties();
			
			// We are a standalone component, not JEE attached
			prop.setProperty("isJee", Boolean.FALSE.toString());

			// Each FML32 value goes into the Properties under a fixed key (visitorid, event,
			// status, message, starttime, endtime).
			op = Operation.LOG_EVENT;
			prop.put("visitorid", opss_aud_visitorid);
			prop.put("event", opss_aud_eventtype);
			prop.put("status", opss_aud_status);
			prop.put("message", opss_aud_msg);
			prop.put("starttime", opss_aud_starttime);
			prop.put("endtime", opss_aud_endtime);
			// A failing run replies TPFAIL and returns early, so the TPSUCCESS tpreturn below is
			// never reached for that request.
			try {
				TJOpssAudit.run(myAppCtxt, op, prop);
			} catch (Exception e) {
				myAppCtxt.userlog("Exception: " + e);
				try {
					myAppCtxt.tpreturn(
							1,	// TPFAIL
							0L,
							null,
							0L);
				} catch (Exception ex) {
					myAppCtxt.userlog("Exception: " + ex);
					throw new TuxException(ex.getMessage());
				}
				return;
			}
			

			TuxATMITrace.tmjdebug(TJOPSS_DBGLVL, "OPSS LOG EVENT");

			// Reached only when TuxOpssAudit took the event without an exception.
			myAppCtxt.tpreturn(2, 0L, null, 0L);	// TPSUCCESS

		} catch (TuxATMITPException te) {
			// This handler and the two after it all log the error and reply TPFAIL; a TuxException
			// leaves the method only when that tpreturn throws.
			myAppCtxt.userlog("TuxATMITPException: " + te);
			try {
				myAppCtxt.tpreturn(
						1,	// TPFAIL
						0L,
						null,
						0L);
			} catch (Exception ex) {
				myAppCtxt.userlog("Exception: " + ex);
				throw new TuxException(ex.getMessage());
			}
		} catch (IOException ioe) {
			myAppCtxt.userlog("IOException: " + ioe);
			try {
				myAppCtxt.tpreturn(
						1,	// TPFAIL
						0L,
						null,
						0L);
			} catch (Exception ex) {
				myAppCtxt.userlog("Exception: " + ex);
				throw new TuxException(ex.getMessage());
			}
		} catch (Ferror fe) {
			myAppCtxt.userlog("Ferror: " + fe);
			try {
				myAppCtxt.tpreturn(
						1,	// TPFAIL
						0L,
						null,
						0L);
			} catch (Exception ex) {
				myAppCtxt.userlog("Exception: " + ex);
				throw new TuxException(ex.getMessage());
			}
		}
	}
    
	/**
	 * Returns the 1-based position of the name in the list, ignoring case, so "fml32" gives 4; a
	 * name not in the list gives 6, and a null name throws NullPointerException.
	 */
	private int getType(String type) {
		int res = 0;
		String[] typeList = { "VIEW", "VIEW32", "FML", "FML32", "XML" };
		for (res = 0; res < typeList.length; res++) {
			if (type.toUpperCase().equals(typeList[res].toUpperCase())) {
				break;
			}
		}
		return res + 1;
	}
}
