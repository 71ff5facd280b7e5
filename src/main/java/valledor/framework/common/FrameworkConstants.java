/*
 * Holds the intent action string of the shared-data service; the private constructor keeps the
 * class from being instantiated.
 */
package valledor.framework.common;

public final class FrameworkConstants {
    /** Intent action of the service a peer app offers to take part in shared data. */
    public static final String SERVICE_ACTION = "valledor.framework.action.SHARED_DATA_SERVICE";

    private FrameworkConstants() {
    }
}
