package config;

/**
 * The radio server's address. It points at the radio server stand-in on this machine; change
 * serverUrl to use another server.
 */
public class AppConfig {

    public static String serverUrl = "http://127.0.0.1:8089";
    // Ends with "/" because the callers append "index.php/...".
    public static String baseUrl = serverUrl + "/";
}
