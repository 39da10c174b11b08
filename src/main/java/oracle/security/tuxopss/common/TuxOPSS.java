/*
 * Contract that each security service implements: run carries out one Operation, using the Tuxedo
 * context and request properties.
 */
package oracle.security.tuxopss.common;

import com.oracle.tuxedo.tjatmi.TuxAppContext;

import java.util.Properties;

public interface TuxOPSS
{
	final static String LINE="---------------------------------------";
	final static int TJOPSS_DBGLVL = 310;
	public void run(TuxAppContext tjopssctx, Operation oper, 
			Properties p) throws Exception;
}
