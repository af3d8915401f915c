// Stand-in for Flurry analytics (no registry serves it): build starts nothing but a log line when
// logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            return this;
        }

        public void build(Context context, String apiKey) {
            if (logEnabled) Log.i("FlurryAgent", "session for " + apiKey);
        }
    }
}
