// Stand-in for the Java server host: what a service routine is called with.
package com.oracle.tuxedo.tjatmi;

import weblogic.wtc.jatmi.TypedBuffer;

public class TPSVCINFO {

	private final TypedBuffer data;
	private final long appKey;

	TPSVCINFO(TypedBuffer data, long appKey) {
		this.data = data;
		this.appKey = appKey;
	}

	public TypedBuffer getServiceData() {
		return data;
	}

	public long getAppKey() {
		return appKey;
	}
}
