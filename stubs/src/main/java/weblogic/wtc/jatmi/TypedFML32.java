// Stand-in for the typed buffers: an FML32 buffer, holding the occurrences of its fields.
package weblogic.wtc.jatmi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypedFML32 implements TypedBuffer {

	private final Map<List<Integer>, Object> occurrences = new HashMap<List<Integer>, Object>();

	public String getType() {
		return "FML32";
	}

	public String getSubtype() {
		return null;
	}

	/**
	 * Sets occurrence occ of field fldid.
	 */
	public void Fchg(int fldid, int occ, Object value) {
		occurrences.put(Arrays.asList(fldid, occ), value);
	}

	public Object Fget(int fldid, int occ) throws Ferror {
		Object value = occurrences.get(Arrays.asList(fldid, occ));
		if (value == null) {
			throw new Ferror("FNOTPRES: field " + fldid + " occurrence " + occ + " is not present");
		}
		return value;
	}
}
