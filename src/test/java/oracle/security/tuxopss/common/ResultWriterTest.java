package oracle.security.tuxopss.common;

import static org.junit.Assert.assertEquals;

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
}
