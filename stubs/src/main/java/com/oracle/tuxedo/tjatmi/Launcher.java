// Stands in for the Java server host: boots one server class, sends it requests read from
// standard input with tpcall, and shuts it down at the end of input.
package com.oracle.tuxedo.tjatmi;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import weblogic.wtc.jatmi.TypedFML32;

public class Launcher {

	/**
	 * Arguments: the server class and the service to call. Each input line FIELDID<TAB>value sets
	 * a field of the request; a blank line or the end of input sends it.
	 */
	public static void main(String[] args) throws Exception {
		TuxedoJavaServer server = (TuxedoJavaServer) Class.forName(args[0]).newInstance();
		try {
			server.tpsvrinit();
		} catch (TuxException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		TypedFML32 request = null;
		String line;
		do {
			line = in.readLine();
			if (line != null && !line.trim().isEmpty()) {
				String[] field = line.split("\t", 2);
				if (request == null) {
					request = new TypedFML32();
				}
				request.Fchg(Integer.parseInt(field[0].trim()), 0, field[1]);
			} else if (request != null) {
				try {
					server.getTuxAppContext().tpcall(args[1], request, 0L);
					System.out.println("TPSUCCESS");
				} catch (TuxATMITPException e) {
					System.out.println("TPFAIL " + e.getMessage());
				}
				request = null;
			}
		} while (line != null);
		server.tpsvrdone();
	}
}
