/*
 * Checks ResultWriter's output. A writer given the mode "JEE" turns each newline into <br/>, while
 * "jse" keeps it. A writer built for a TuxAppContext, null here, prints to standard output and
 * ends println with <br/>.
 */
package oracle.security.tuxopss.common;

import static org.junit.Assert.assertEquals;

import com.oracle.tuxedo.tjatmi.TuxAppContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ResultWriterTest {

	@Test
	public void onlyJeeTurnsNewlinesIntoBreaks() {
		StringWriter jee = new StringWriter();
		StringWriter plain = new StringWriter();
		new ResultWriter(new PrintWriter(jee, true), "JEE").print("a\nb");
		new ResultWriter(new PrintWriter(plain, true), "jse").print("a\nb");
		assertEquals("a<br/>b", jee.toString());
		assertEquals("a\nb", plain.toString());
	}

	@Test
	public void aWriterForATuxedoContextPrintsToStandardOutput() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output is swapped before the writer is built and restored in finally, so a
		// failure cannot leave it redirected.
		System.setOut(new PrintStream(out, true));
		try {
			ResultWriter writer = new ResultWriter((TuxAppContext) null);
			writer.println("a");
			// Flushing pushes the text into out before it is compared.
			writer.getWriter().flush();
		} finally {
			System.setOut(stdout);
		}
		assertEquals("a<br/>", out.toString());
	}
}
