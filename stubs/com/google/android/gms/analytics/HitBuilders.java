// Stand-in for Google Analytics (Play services, not available here): it keeps nothing and sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        /**
         * Always empty here; Google Analytics builds a map of the hit's set fields.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }

    public static class EventBuilder extends ScreenViewBuilder {
        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }
    }

    public static class TimingBuilder extends ScreenViewBuilder {
        public TimingBuilder setCategory(String category) {
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            return this;
        }

        public TimingBuilder setValue(long value) {
            return this;
        }
    }
}
