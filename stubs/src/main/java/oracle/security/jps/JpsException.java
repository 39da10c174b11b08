// Stand-in for OPSS: a failure of JPS or of one of its services.
package oracle.security.jps;

public class JpsException extends Exception {

    public JpsException(String message) {
        super(message);
    }
}
