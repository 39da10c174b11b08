// Stand-in for the Java server host: its trace, on standard error when -Dtjatmi.trace=true.
package com.oracle.tuxedo.tjatmi;

public class TuxATMITrace {

	public static void tmjdebug(int level, String message) {
		if (Boolean.getBoolean("tjatmi.trace")) {
			System.err.println("TRACE[" + level + "] " + message);
		}
	}
}
