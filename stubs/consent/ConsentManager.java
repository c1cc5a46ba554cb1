package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK's manager. There is no consent to ask for here: a check completes
 * on the main looper. resume() checks again for the remembered listener, pause() cancels a
 * completion not yet delivered.
 */
public class ConsentManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConsentListener listener;
    private final Runnable complete = () -> listener.onConsentComplete();

    public void checkConsent(ConsentListener listener) {
        this.listener = listener;
        resume();
    }

    public void resume() {
        handler.removeCallbacks(complete);
        handler.post(complete);
    }

    public void pause() {
        handler.removeCallbacks(complete);
    }

    public static class Builder {
        public Builder withDefaults() {
            return this;
        }

        public ConsentManager build(Activity activity) {
            return new ConsentManager();
        }
    }
}
