// Stand-in for the Java server host: a failure that the host reports to the server.
package com.oracle.tuxedo.tjatmi;

public class TuxException extends Exception {

	public TuxException(String message) {
		super(message);
	}
}
