// Stand-in for Icepick's Injector (frankiesardo/icepick; no registry serves it): the base of the
// generated "<Class>$$Icepick" helpers (Object), and the bundle access under a key prefix (Helper)
// with the short names the helpers call: a/e get/put an int, d/h get/put a String.
package icepick;

import android.os.Bundle;

public class Injector {

    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {
        private final String prefix;

        public Helper(String prefix) {
            this.prefix = prefix;
        }

        public int a(Bundle state, String key) {
            return state.getInt(prefix + key);
        }

        public String d(Bundle state, String key) {
            return state.getString(prefix + key);
        }

        public void e(Bundle state, String key, int value) {
            state.putInt(prefix + key, value);
        }

        public void h(Bundle state, String key, String value) {
            state.putString(prefix + key, value);
        }
    }
}
