/*
 * Performs audit work for a Tuxedo application through the OPSS audit service: registering a
 * component, unregistering it, or logging one event. run executes _run inside
 * AccessController.doPrivileged, and _run gets the AuditService from the default JpsContext and
 * then switches on the Operation. The component type and event category come from JVM system
 * properties. LOG_EVENT builds an AuditEvent from the caller's Properties with createEvent, asks
 * the auditor whether the event passes its filter, and logs it if so. The log locations shown to
 * the user are built from other system properties, and the only shared mutable state is the static
 * registration flag.
 */
package oracle.security.tuxopss.audit;

import com.oracle.tuxedo.tjatmi.TuxATMITrace;
import com.oracle.tuxedo.tjatmi.TuxAppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.UndeclaredThrowableException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.runtime.AppSecurityContext;
import oracle.security.jps.service.audit.AuditEvent;
import oracle.security.jps.service.audit.AuditException;
import oracle.security.jps.service.audit.AuditRegistration;
import oracle.security.jps.service.audit.AuditService;
import oracle.security.jps.service.audit.Auditor;
import oracle.security.opss.service.ServiceContext;
import oracle.security.tuxopss.common.Operation;
import oracle.security.tuxopss.common.TuxOPSS;

/**
 * The use of Audit API for running.
 */
public class TuxOpssAudit implements TuxOPSS
{
    /**
     * Default component type
     */
    private static final String DEFAULT_COMPONENT_TYPE =
            "tuxedo_opss_template";
    /**
     * System property key read by getAuditComponentType; its value is the component type that
     * REGISTER_COMPONENT registers and that LOG_EVENT asks the audit service for an auditor of.
     */
    private static final String COMPONENT_TYPE_NAME =
            "oracle.tuxedo.audit.type";
    /**
     * System property key read by getAuditCategory; its value becomes the category of every event
     * built by createEvent, and is null when the property is unset.
     */
    private static final String COMPONENT_CATEGORY_NAME =
            "oracle.tuxedo.audit.category";

    /**
     * Static, so it is shared by all callers in the class loader: it starts at 0 and is set to 1
     * only after auditService.register returns in REGISTER_COMPONENT. Nothing in this class sets
     * it back, not even UNREGISTER_COMPONENT.
     */
    private static int registStatus = 0;

    // single instance
    private static class TuxOpssAuditHolder {
        /**
         * Built when the holder class is first initialized, which happens on the first getInstance
         * call; JVM class-initialization rules make that creation lazy and happen once.
         */
        private static final TuxOpssAudit INSTANCE =
                new TuxOpssAudit();
    }
    private TuxOpssAudit(){};
    public final static TuxOpssAudit getInstance(){
        return TuxOpssAuditHolder.INSTANCE;
    }

    /**
     * doPrivileged with a null context runs _run with this class's own permissions, so callers
     * further up the stack need no audit or property permissions of their own. Checked exceptions
     * thrown by the action come back wrapped in PrivilegedActionException, while unchecked ones
     * pass through doPrivileged as they are.
     */
    @Override
    public void run(final TuxAppContext tjopssctx, final Operation op,
                    final Properties prop) throws Exception {
        try{
            AccessController.doPrivileged(
                new PrivilegedExceptionAction<Object>() {

                    @Override
                    public Object run() throws Exception,
                                  JpsException {
                        // The catch rethrows the cause of what _run threw, not the exception
                        // itself. A cause that is an IOException, Error, RuntimeException,
                        // InterruptedException or AuditException is thrown with its own type. Any
                        // other cause, including none, wraps the original exception in
                        // UndeclaredThrowableException, which is unchecked and so leaves
                        // doPrivileged unwrapped.
                        try {
                            _run(tjopssctx, op, prop);
                        } catch (Exception e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof IOException) {
                                throw (IOException) cause;
                            }
                            if (cause instanceof FileNotFoundException) {
                                throw (FileNotFoundException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            } else if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            } else if (cause instanceof InterruptedException) {
                                throw (InterruptedException) cause;
                            } else if (cause instanceof AuditException) {
                                throw (AuditException) cause;
                            } else {
                                final String errMsg = e.getMessage();
                                throw new UndeclaredThrowableException(e,
                                            "Exception :" + errMsg);
                            }
                        }
                        return null;
                    }
                }, null);
        } catch (PrivilegedActionException pae) {
            // unwrap the real exception
            Throwable cause = pae.getCause();

            // Only checked exceptions rethrown by the action arrive here. getCause returns that
            // exception, and it is rethrown with its own type when it matches one of the listed
            // types; otherwise the PrivilegedActionException itself is wrapped.
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof FileNotFoundException) {
                throw (FileNotFoundException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof InterruptedException) {
                throw (InterruptedException) cause;
            } else if (cause instanceof AuditException) {
                throw (AuditException) cause;
            } else {
                final String errMsg = pae.getMessage();
                throw new UndeclaredThrowableException(pae,
                                                       "Exception :" + errMsg);
            }
        }
    }

    /**
     * op must not be null: a switch on a null enum throws NullPointerException, and the outer
     * catch turns it into an UndeclaredThrowableException because it has no cause. prop is read
     * only by LOG_EVENT, where a null prop fails the same way.
     */
    private void _run(TuxAppContext tjopssctx, Operation op, Properties prop)
                      throws JpsException, Exception {
        AuditEvent event;
        boolean isJee = false;

        // A non-null tenant context marks a multitenant runtime; its name is then put into the log
        // paths built by getLogFileName and getLogFilePath.
        final ServiceContext serviceContext =
            AppSecurityContext.getTenantContext();
        final boolean isMT = serviceContext != null;
        final String tenantName = isMT ? serviceContext.getName() : null;

        try {
            JpsContextFactory ctxFactory;
            JpsContext ctx;
            AuditService auditService;

            // The audit service comes from the default JPS context, so the active JPS
            // configuration decides which audit store and filters are used.
            ctxFactory = JpsContextFactory.getContextFactory();
            ctx = ctxFactory.getContext();
            auditService = (AuditService)
                ctx.getServiceInstance(AuditService.class);
            AuditRegistration auditReg = null;

            auditService.getAdminService();

            // Operations other than the three handled cases fall to default and do nothing.
            switch (op) {
                case REGISTER_COMPONENT: {
                    TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                                         "search events and attributes for "+
                                         "a component");
                    // A new registration object is made on each call and given the component type
                    // from the system property. Unlike LOG_EVENT, this case does not fall back to
                    // DEFAULT_COMPONENT_TYPE when the property is unset, so a null type is passed
                    // on.
                    auditReg = new TuxAuditRegistration();

                    PrintStream out = System.out;
                    PrintWriter writer =
                        new PrintWriter(out);

                    String reg_comp_type = getAuditComponentType();
                    TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                                         "Registering OPSS component "+
                                         "event definition to audit "+
                                         "service. The reg_comp_type is "+
                                         "\""+reg_comp_type+"\"");
                    if(auditReg instanceof TuxAuditRegistration) {
                        TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                              "Casting auditReg to TuxAuditRegistration "+
                              "successfully.");
                        ((TuxAuditRegistration) auditReg).
                                            setCompType(reg_comp_type);
                    }
                    // registStatus changes only if register returns normally. A failure is
                    // translated by the same cause rule as in run, and the result then goes
                    // through the outer catch of _run.
                    try {
                        auditService.register(auditReg);
                        registStatus = 1;
                    } catch (Exception e) {
                        Throwable cause = e.getCause();

                        if (cause instanceof IOException) {
                            throw (IOException) cause;
                        }
                        if (cause instanceof FileNotFoundException) {
                            throw (IOException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        } else if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        } else if (cause instanceof InterruptedException) {
                            throw (InterruptedException) cause;
                        } else if (cause instanceof AuditException) {
                            throw (AuditException) cause;
                        } else {
                            final String errMsg = e.getMessage();
                            throw new UndeclaredThrowableException(e,
                                                  "Exception :" + errMsg);
                        }
                    }

                    // Reports the directory from getLogFilePath, which is based on
                    // oracle.security.jps.config. The debug line in LOG_EVENT reports a file name
                    // from getLogFileName, which is based on a different property, so the two can
                    // point to different places.
                    tjopssctx.userlog("[INFO] "+"Component"+"\"" +
                                 reg_comp_type + "\" will be logged, log file"+
                                 " located at "+
                                 getLogFilePath(reg_comp_type, tenantName));
                    TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,"Component "+"\"" +
                                     (
                                      (TuxAuditRegistration) auditReg
                                     ).getCompType() +
                                     "\" was registered successfully.");

                    break;
                }
                case UNREGISTER_COMPONENT: {
                    // No component type is set on this object, so the name in both userlog
                    // messages is whatever a new TuxAuditRegistration holds. An AuditException
                    // from unregister is treated as "does not exist" and only logged; any other
                    // exception goes to the outer catch.
                    auditReg = new TuxAuditRegistration();

                    try {
                        TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                                             "Unregistering OPSS component "+
                                             "from audit service.");
                        auditService.unregister(auditReg);
                        tjopssctx.userlog("Component " + "\"" +
                                     (
                                     (TuxAuditRegistration) auditReg
                                      ).getCompType() +
                                     "\" " +
                                     "was unregistered successfully.");
                    } catch (AuditException e) {
                        tjopssctx.userlog("Component " + "\"" +
                                     (
                                     (TuxAuditRegistration) auditReg
                                 ).getCompType() +
                                     "\" " +
                                     "does not exist.");
                    }
                    break;
                }
                case LOG_EVENT: {
                    Auditor auditor = null;

                    // Reads the caller's keys "event", "visitorid", "status", "message",
                    // "starttime" and "endtime". Boolean.parseBoolean gives true only for "true"
                    // in any letter case, so a missing or misspelled status means false.
                    final String eventType = prop.getProperty("event");
                    final String visitorID = prop.getProperty("visitorid");
                    final boolean status = Boolean.parseBoolean(
                                           prop.getProperty("status"));
                    final String message = prop.getProperty("message");
                    final String starttime = prop.getProperty("starttime");
                    final String endtime = prop.getProperty("endtime");
                    final String auditCategory = getAuditCategory();
                    // When the type property is unset, LOG_EVENT uses DEFAULT_COMPONENT_TYPE. The
                    // category gets no default and may stay null.
                    String componentType = getAuditComponentType();

                    if (componentType == null) {
                        componentType= DEFAULT_COMPONENT_TYPE;
                    }

                    TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                           "In LOG_EVENT, get the componentType from"+
                           " tuxedo opss registration is :"+"\"" +
                           componentType +"\""+" auditCategory is :"+"\""+
                           auditCategory+"\"");
                    // Get our auditor after the component was registered.
                    try {
                        TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                                             "Getting auditor for OPSS "+
                                             "component...");
                        // An AuditException here means the component type is not registered. The
                        // case writes a userlog line and breaks, so no event is logged and the
                        // caller gets no exception.
                        auditor = auditService.getAuditor(componentType);
                        TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                                             "Got Auditor for OPSS component.");
                    } catch (AuditException autE) {
                        tjopssctx.userlog("Component " + "\"" + componentType +
                                     "\" " +
                                     "does not exist. Please register it " +
                                     "before create auditor.");
                        break;
                    }

                    // Bad or missing start and end times do not stop logging; createEvent returns
                    // the event without those attributes.
                    event = createEvent(visitorID, auditCategory,
                                        eventType, status,
                                        message,starttime,endtime);
                    // Log an event for the current component
                    // named componentType.
                    TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                                         "Checking if current audit event "+
                                         "is enabled...");
                    // The auditor's filter decides from the event type, status and attributes.
                    // auditor.log is called only when it returns true; otherwise the user is told
                    // to check the component filter configuration.
                    final boolean isEventEnable =
                                           auditor.isEnabled(eventType,
                                           status,event.getAttributes());
                    final String enable = isEventEnable ? "enabled" :
                                                          "disabled";
                    TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                                         "Audit event " + "\"" +
                                         eventType + "\"" +" status " +
                                         "\"" + status + "\"" +
                                         " is " + enable);

                    if (isEventEnable) {
                        TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                                             "Logging audit event "+
                                             "\"" + eventType + "\""+
                                             "...");
                        auditor.log(event);
                        TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                            "Event " + "\"" +eventType + "\"" +
                            " logged, please check log file "+
                            getLogFileName(componentType,tenantName));
                    } else {
                        tjopssctx.userlog("[INFO]"+"Event "+"\"" + eventType +"\"" +
                                     " is not loggable in component " + "\"" +
                                     componentType + "\"" +
                                     ", please check your component filter config.");
                    }

                    if (isJee && !isMT) {
                        TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,
                            "OPSS component will be unregistered when sample"+
                            " application is undeployed.");
                        tjopssctx.userlog("OPSS component will be unregistered when sample "+
                                     "application is undeployed.");
                    }

                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // The stack trace is printed to standard error before unwrapping. Every exception from
            // the switch is unwrapped here once more by its own cause, including those already
            // unwrapped inside a case; for example, an AuditException with no cause falls to the
            // last branch and leaves inside an UndeclaredThrowableException.
            e.printStackTrace();
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }

            if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof InterruptedException) {
                throw (InterruptedException) cause;
            } else if (cause instanceof AuditException) {
                throw (AuditException) cause;
            } else {
                final String errMsg = e.getMessage();
                throw new UndeclaredThrowableException(e,
                                                      "Exception :" + errMsg);
            }
        }

    }

    /**
     * Builds the audit log file name shown in debug output, always ending in "audit_1_0.log".
     * Without oracle.tuxedo.opss.event.config.dir the result is relative: with tenant "t1" and
     * type "X" it is "t1/auditlogs/X/audit_1_0.log", or "auditlogs/X/audit_1_0.log" with no
     * tenant.
     */
    private String getLogFileName(String componentType,String tenantName) {
        StringBuilder builder = new StringBuilder();

        final String OpssConfigDir = System.getProperty(
                                    "oracle.tuxedo.opss.event.config.dir",
                                    null);

        if (tenantName != null) {
            builder.append(tenantName).append(File.separator);
        }

        if (OpssConfigDir != null) {
            boolean endsWithSlash = OpssConfigDir.endsWith(File.separator);
            // Drops the last element of the event config dir and puts the log tree beside it. For
            // example, "/a/b/cfg" or "/a/b/cfg/" gives "/a/b", then
            // "/a/b/logs/auditlogs/<componentType>/audit_1_0.log", with the tenant name before
            // "logs" when set. A value with no separator before its last element makes
            // lastIndexOf return -1 and substring throw.
            String auditPathTmp = OpssConfigDir.substring(0,
                                                          OpssConfigDir.lastIndexOf(File.separatorChar,
                                                   endsWithSlash ?
                                      OpssConfigDir.length() - 2 : OpssConfigDir.length() - 1));
            // insert(0, ...) puts the base directory in front of the tenant name appended earlier,
            // so "/a/b/cfg" with tenant "t1" and type "X" gives
            // "/a/b/t1/logs/auditlogs/X/audit_1_0.log".
            builder.insert(0, auditPathTmp + File.separator)
                   .append("logs")
                   .append(File.separator).append("auditlogs")
                   .append(File.separator)
                   .append(componentType)
                   .append(File.separator)
                   .append("audit_").append("1")
                   .append("_").append("0")
                   .append(".log");
        } else {
            builder.append("auditlogs")
                   .append(File.separator)
                   .append(componentType)
                   .append(File.separator)
                   .append("audit_").append("1")
                   .append("_").append("0")
                   .append(".log");
        }
        return builder.toString();
    }

    /**
     * Builds the audit log directory from the location of the JPS configuration file, going up two
     * levels from the file. A relative config path is first resolved against the working directory
     * by getAbsoluteFile.
     */
    private String getLogFilePath( String componentType, String tenantName) {
        final String JpsConfigPath =
            System.getProperty("oracle.security.jps.config", null);

        // Without oracle.security.jps.config the directory is the relative
        // "auditlogs/<componentType>".
        if (JpsConfigPath == null) {
            return "auditlogs" + File.separator + componentType;
        }
        File file = new File(JpsConfigPath);
        String parentPath = file.getAbsoluteFile().getParent();
        boolean endsWithSlash = parentPath.endsWith(File.separator);
        // Drops the last element of the config file's parent directory. For
        // "/d/config/fmwconfig/jps-config.xml" the parent is "/d/config/fmwconfig" and the result
        // is "/d/config", so tenant "t1" and type "X" give "/d/config/t1/logs/auditlogs/X".
        String JPSLogPath = parentPath.
                substring(0,parentPath.lastIndexOf(File.separatorChar,
                endsWithSlash ? parentPath.length() - 2 : parentPath.length() - 1));
        StringBuffer builder = new StringBuffer(JPSLogPath);
        builder.append(File.separatorChar);

        if (tenantName != null) {
            builder.append(tenantName).append(File.separator);
        }

        if (JPSLogPath != null) {
            builder.append("logs")
                   .append(File.separator).append("auditlogs")
                   .append(File.separator)
                   .append(componentType);
        } else {
            builder.append("auditlogs")
                   .append(File.separator)
                   .append(componentType);
        }
        return builder.toString();
    }

    /**
     * Helper method to create audit events.
     */
    private AuditEvent createEvent(String VisitorID,
                                   String auditCategory,
                                   String eventType,
                                   boolean status,
                                   String messages,
                                   String starttime,
                                   String endtime)
    {
        // The event type and status go both into the constructor and, for the type, into an
        // attribute, so the auditor's filter in isEnabled can match on the attribute. visitorid is
        // set even when the property is missing, in which case it is null.
        AuditEvent event = new AuditEvent(null,eventType,null,status,messages);
        event.setAttribute("eventType",eventType);
        event.setAttribute("visitorid", VisitorID);
        TuxATMITrace.tmjdebug(TJOPSS_DBGLVL,"VisitorID is :"+"\"" + VisitorID
                                    + "\"" +
                   "setEventCategory :"+"\"" + auditCategory
                                        + "\"" + ", eventType is:" +
                                        eventType + " status is :" + status);
        event.setEventCategory(auditCategory);

        // The pattern expects year-month-day, a comma and a space, then hour, minutes, seconds and
        // milliseconds; kk is the 1 to 24 hour. The formatter is created on each call rather than
        // shared between calls.
        SimpleDateFormat ft = new SimpleDateFormat
             ("yyyy-MM-dd, kk:mm:ss.SSS", Locale.ENGLISH);
        Date st, endt;
        try {
            // Both values are parsed before either attribute is set, so a bad endtime leaves
            // starttime unset too. A missing property reaches parse as null, which fails the same
            // way as an unparseable value.
            st = ft.parse(starttime);
            endt = ft.parse(endtime);
            event.setAttribute("starttime", st);
            event.setAttribute("endtime", endt);
        } catch (ParseException | NullPointerException e) {
            // The failure is only printed to standard output with the formatter's description; the
            // event is still returned and goes on to the filter check and logging.
            System.out.println("Unparseable using " + ft);
        }

        return event;

    }

    // Get component type from real jvm tuxedo command.
    public String getAuditComponentType() throws IOException{
        // Returns null when the property is unset. REGISTER_COMPONENT passes that null on, while
        // LOG_EVENT replaces it with DEFAULT_COMPONENT_TYPE.
        try{
            return System.getProperty(COMPONENT_TYPE_NAME);
        } catch(Exception e){
            e.printStackTrace();
            Throwable cause = e.getCause();
            throw (IOException) cause;
        }
    }

    // Get audit category from jvm tuxedo command line.
    public String getAuditCategory() throws IOException{
        try{
            // Returns null when the property is unset, and createEvent then passes that null to
            // setEventCategory unchanged.
            return System.getProperty(COMPONENT_CATEGORY_NAME);
        } catch(Exception e){
            e.printStackTrace();
            Throwable cause = e.getCause();
            throw (IOException) cause;
        }

    }

    /**
     * Returns 1 once any REGISTER_COMPONENT call in this class loader has registered successfully,
     * and 0 before that.
     */
    public int getRegistStatus() {
        return  registStatus;
    }
}
