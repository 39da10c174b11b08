// Stand-in for the Java server host: the ATMI calls of one server, run in this JVM.
package com.oracle.tuxedo.tjatmi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import weblogic.wtc.jatmi.TypedBuffer;

public class TuxAppContext {

	public static final int TPSUCCESS = 2;
	/** An unauthenticated client's application key. */
	private static final long NO_APPKEY = -1L;

	private final TuxedoJavaServer server;
	private final Map<String, Method> services = new HashMap<String, Method>();
	// The call in progress and its reply: set by its first tpreturn, null before that.
	private boolean inCall;
	private int rval;
	private TuxATMIReply reply;

	TuxAppContext(TuxedoJavaServer server) {
		this.server = server;
	}

	public void tpadvertise(String sname, String cname, String socname, long flags)
			throws TuxATMITPException {
		try {
			services.put(sname, Class.forName(cname).getMethod(socname, TPSVCINFO.class));
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			throw new TuxATMITPException("TPENOENT: cannot advertise " + sname + ": " + e);
		}
	}

	/**
	 * Gives the reply of the call in progress. A second one in the same call is a protocol error;
	 * one outside a call changes nothing.
	 */
	public void tpreturn(int rval, long rcode, TypedBuffer data, long flags)
			throws TuxATMITPException {
		if (inCall && reply != null) {
			throw new TuxATMITPException("TPEPROTO: the call has already returned");
		}
		if (inCall) {
			this.rval = rval;
			reply = new TuxATMIReply(data, rcode);
		}
	}

	public void userlog(String message) {
		System.err.println(message);
	}

	/**
	 * Calls the service as a client would, and waits for its reply.
	 */
	public TuxATMIReply tpcall(String svc, TypedBuffer data, long flags) throws TuxATMITPException {
		Method method = services.get(svc);
		if (method == null) {
			throw new TuxATMITPException("TPENOENT: " + svc + " is not advertised");
		}
		inCall = true;
		reply = null;
		try {
			method.invoke(server, new TPSVCINFO(data, NO_APPKEY));
		} catch (InvocationTargetException e) {
			throw new TuxATMITPException("TPESVCERR: " + svc + " threw " + e.getCause());
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new TuxATMITPException("TPESVCERR: " + svc + ": " + e);
		} finally {
			inCall = false;
		}
		if (reply == null) {
			throw new TuxATMITPException("TPESVCERR: " + svc + " did not call tpreturn");
		}
		if (rval != TPSUCCESS) {
			throw new TuxATMITPException("TPESVCFAIL: " + svc + " returned TPFAIL");
		}
		return reply;
	}
}
