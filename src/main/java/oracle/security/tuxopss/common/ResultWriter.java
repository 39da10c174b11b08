/*
 * Writes output either as HTML fragments or as plain text, depending on the platform string. It
 * defaults to "jee", in which newlines become <br/> tags. The TuxAppContext constructor sends
 * output to System.out and keeps the context for userlog.
 */
package oracle.security.tuxopss.common;

import com.oracle.tuxedo.tjatmi.TuxAppContext;

import java.io.PrintWriter;

public class ResultWriter {
	private PrintWriter writer;
	private String platform ="jee";
    private TuxAppContext tjopssctx; 
	public ResultWriter(PrintWriter writer, String platform) {
		this.writer = writer;
		this.platform=platform;
	}
	public ResultWriter(PrintWriter writer) {
		this.writer = writer;
	}
    public ResultWriter(TuxAppContext tjopssctx) {
		this.tjopssctx = tjopssctx;
	this.writer = new PrintWriter(System.out);
     }

	public void println(String s) {
		// The platform is compared case-insensitively, so "JEE" also selects HTML output. For
		// example, "a\nb" is written as "a<br/>b<br/>".
		if(platform.equalsIgnoreCase("jee")){
			writer.print(s.replace("\n", "<br/>")+"<br/>");
		}else {
			writer.println(s);
		}
	}

	public void println() {

		println("");
	}
        public void userlog(String s) {

                tjopssctx.userlog(s);
        }

	public void print(String s) {
		if(platform.equalsIgnoreCase("jee")) {
			writer.print(s.replace("\n", "<br/>"));
		} else {
			writer.print(s);
		}
	}

	public PrintWriter getWriter() {
		return writer;
	}

	public String getPlatform() {
		return platform;
	}
}
