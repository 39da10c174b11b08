// Stand-in for the Java server host: the base class of a server class that the host loads.
package com.oracle.tuxedo.tjatmi;

import java.util.Properties;

public abstract class TuxedoJavaServer {

	private final TuxAppContext appContext = new TuxAppContext(this);
	private final Properties serverProperties = new Properties();

	public abstract int tpsvrinit() throws TuxException;

	public abstract void tpsvrdone();

	public TuxAppContext getTuxAppContext() {
		return appContext;
	}

	/**
	 * Keeps the property; this host advertises only what tpadvertise names.
	 */
	public void setServerProperty(String name, String value, long flags) {
		serverProperties.setProperty(name, value);
	}
}
