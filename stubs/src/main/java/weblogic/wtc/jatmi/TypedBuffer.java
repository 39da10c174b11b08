// Stand-in for the typed buffers that ATMI calls carry.
package weblogic.wtc.jatmi;

public interface TypedBuffer {

	String getType();

	String getSubtype();
}
