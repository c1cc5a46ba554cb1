package state;

/**
 * Cleared when RadioPlayerService is destroyed.
 */
public class PlayerState {

    public static boolean serviceRunning;
}
