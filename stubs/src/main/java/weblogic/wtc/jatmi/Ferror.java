// Stand-in for the typed buffers: a failed FML32 field access.
package weblogic.wtc.jatmi;

public class Ferror extends Exception {

	public Ferror(String message) {
		super(message);
	}
}
