// Stand-in for OPSS: gives the context of the started JPS.
package oracle.security.jps;

public class JpsContextFactory {

    /** Set by JpsStartup.start. */
    static JpsContext context;

    public static JpsContextFactory getContextFactory() throws JpsException {
        if (context == null) {
            throw new JpsException("JPS has not been started");
        }
        return new JpsContextFactory();
    }

    public JpsContext getContext() {
        return context;
    }
}
