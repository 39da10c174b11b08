// Stand-in for the Java server host: the reply of a tpcall.
package com.oracle.tuxedo.tjatmi;

import weblogic.wtc.jatmi.TypedBuffer;

public class TuxATMIReply {

	private final TypedBuffer data;
	private final long rcode;

	TuxATMIReply(TypedBuffer data, long rcode) {
		this.data = data;
		this.rcode = rcode;
	}
}
