package state;

/**
 * The station last chosen by the user, shared by the screens.
 */
public class AppState {

    public static String stationName = "";
    public static String selectedRadioId = "";
}
