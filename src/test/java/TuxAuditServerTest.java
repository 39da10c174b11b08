/*
 * Tests drive TuxAuditServer as the host would: tpsvrinit registers the tuxedo_opss_template audit
 * component, and tpcall on the server's TuxAppContext reaches the .TUXJPSAUDIT service. setUp must
 * run before each boot, because the JPS config path, the event config directory, the component
 * type and the category all come from system properties it sets. Each test checks the messages
 * captured from standard error and the audit log file under the temporary folder.
 */
import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.oracle.tuxedo.tjatmi.TuxATMITPException;
import com.oracle.tuxedo.tjatmi.TuxAppContext;
import com.oracle.tuxedo.tjatmi.TuxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import oracle.security.tuxopss.audit.TuxOpssAudit;
import oracle.security.tuxopss.common.Operation;
import oracle.security.tuxopss.common.TuxOPSS;
import oracle.security.tuxopss.common.TuxOPSSFactory;
import oracle.security.tuxopss.common.TuxOPSSType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.wtc.jatmi.TypedFML32;

/**
 * Boots TuxAuditServer in the stand-in host with the shipped config/, and logs into a temporary
 * folder through a copy of stubs/jps-config.xml.
 */
public class TuxAuditServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captures standard error, where the host's userlog writes, so tests can search the server's
	 * messages.
	 */
	private final ByteArrayOutputStream userlog = new ByteArrayOutputStream();
	private final PrintStream stderr = System.err;
	private final TuxAuditServer server = new TuxAuditServer();
	private File auditLog;

	@Before
	public void setUp() throws Exception {
		// The log directory named in the config is resolved against the config file's folder, so
		// this copy makes each test write a fresh log under the temporary root.
		File jpsConfig = new File(tmp.newFolder("stubs"), "jps-config.xml");
		Files.copy(new File("stubs/jps-config.xml").toPath(), jpsConfig.toPath());
		System.setProperty("oracle.security.jps.config", jpsConfig.getPath());
		System.setProperty("oracle.tuxedo.opss.event.config.dir", new File("config").getAbsolutePath());
		System.setProperty("oracle.tuxedo.audit.type", "tuxedo_opss_template");
		System.setProperty("oracle.tuxedo.audit.category", "TuxSecurity");
		// The path ends in the component type and then audit_1_0.log, which is where the Auditor
		// writes under its log directory.
		auditLog = new File(tmp.getRoot(), "logs/auditlogs/tuxedo_opss_template/audit_1_0.log");
		System.setErr(new PrintStream(userlog, true));
	}

	@After
	public void tearDown() {
		System.setErr(stderr);
	}

	/** A request holding the first fields of an audit record, in field id order. */
	private static TypedFML32 record(String event, int fields) {
		// Field i goes to id 167778714 + i, so fields is how many leading values are sent; for
		// example, 2 sends only the event and the user.
		String[] values = { event, "alice", "called TOUPPER", "true",
				"2026-12-01, 09:30:00.000", "2026-12-01, 09:30:01.250" };
		TypedFML32 request = new TypedFML32();
		for (int i = 0; i < fields; i++) {
			request.Fchg(167778714 + i, 0, values[i]);
		}
		return request;
	}

	private void call(TypedFML32 request) throws TuxATMITPException {
		// A TPFAIL reply, or a service that never returns, surfaces here as TuxATMITPException.
		server.getTuxAppContext().tpcall(".TUXJPSAUDIT", request, 0L);
	}

	@Test
	public void bootRegistersTheComponent() throws Exception {
		assertEquals(0, server.tpsvrinit());
		assertEquals(1, TuxOpssAudit.getInstance().getRegistStatus());
		assertThat(userlog.toString(), allOf(
				containsString("registered successfully, the component type is \"tuxedo_opss_template\""),
				containsString("log file located at " + auditLog.getParent())));
	}

	@Test
	public void bootFailsWithoutComponentTypeOrDefinition() throws Exception {
		System.clearProperty("oracle.tuxedo.audit.type");
		assertThrows(TuxException.class, server::tpsvrinit);

		System.setProperty("oracle.tuxedo.audit.type", "tuxedo_opss_template");
		// The type is set again first, so the second failure comes only from a config directory
		// that holds no event definition.
		System.setProperty("oracle.tuxedo.opss.event.config.dir", tmp.newFolder("empty").getPath());
		assertThrows(TuxException.class, server::tpsvrinit);
	}

	@Test
	public void auditServiceLogsARecord() throws Exception {
		server.tpsvrinit();
		call(record("ServiceCall", 6));

		List<String> lines = Files.readAllLines(auditLog.toPath());
		assertEquals(1, lines.size());
		// The start time was sent as "2026-12-01, 09:30:00.000" but is expected without the comma,
		// so it is logged as a reformatted time.
		assertThat(lines.get(0), allOf(containsString("TuxSecurity"), containsString("visitorid=alice"),
				containsString("message=\"called TOUPPER\""),
				containsString("starttime=2026-12-01 09:30:00.000")));

		// A record without its times is logged without them.
		Properties prop = new Properties();
		prop.setProperty("event", "ClientLeave");
		// Calls the audit singleton directly with only the event set, which bypasses the service's
		// field checks; with no status given, the event is logged as a failure on a second,
		// appended line.
		TuxOpssAudit.getInstance().run(server.getTuxAppContext(), Operation.LOG_EVENT, prop);
		assertThat(Files.readAllLines(auditLog.toPath()).get(1), containsString("ClientLeave failure"));
	}

	@Test
	public void auditServiceFailsOnAMissingFieldOrAFailedLogAndSkipsAnUndefinedEvent() throws Exception {
		server.tpsvrinit();
		assertThrows(TuxATMITPException.class, () -> call(record("ServiceCall", 2)));

		// An event the definition does not define is reported and skipped without failing the
		// call.
		call(record("NoSuchEvent", 6));
		assertThat(userlog.toString(), containsString("\"NoSuchEvent\" is not loggable"));
		assertFalse(auditLog.exists());

		// A directory in the log file's place: the record cannot be written, and is replied TPFAIL.
		auditLog.mkdirs();
		// TPESVCFAIL means the service replied TPFAIL itself; an exception thrown out of the
		// service would show as TPESVCERR instead.
		assertThat(assertThrows(TuxATMITPException.class, () -> call(record("ServiceCall", 6)))
				.getMessage(), containsString("TPESVCFAIL"));
	}

	@Test
	public void unregisterRemovesTheComponent() throws Exception {
		server.tpsvrinit();
		TuxOPSS audit = TuxOPSSFactory.getTuxOPSS(TuxOPSSType.AUDIT);
		TuxAppContext context = server.getTuxAppContext();
		audit.run(context, Operation.UNREGISTER_COMPONENT, new Properties());
		assertThat(userlog.toString(), containsString("\"tuxedo_opss_template\" was unregistered successfully."));

		audit.run(context, Operation.UNREGISTER_COMPONENT, new Properties());
		assertThat(userlog.toString(), containsString("\"tuxedo_opss_template\" does not exist."));

		// After unregistering, the call still succeeds, but it only warns.
		call(record("ServiceCall", 6));
		assertThat(userlog.toString(), containsString("does not exist. Please register it"));
		assertFalse(auditLog.exists());
	}
}
