package consent;

/**
 * Stand-in for the consent SDK's listener: told when the consent check is complete.
 */
public interface ConsentListener {
    void onConsentComplete();
}
