// Stand-in for the Java server host: a failed ATMI call.
package com.oracle.tuxedo.tjatmi;

public class TuxATMITPException extends TuxException {

	public TuxATMITPException(String message) {
		super(message);
	}
}
