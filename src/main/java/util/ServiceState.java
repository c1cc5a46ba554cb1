package util;

/**
 * Whether a screen holds a binding to RadioPlayerService. Shared by all screens.
 */
public class ServiceState {

    public static boolean bound;
}
