// Stand-in for the Icepick library (frankiesardo/icepick; no registry serves it): saves and
// restores the @State fields of an object through the helper class that its annotation
// processor generates, "<Class>$$Icepick", found for the object's class or its nearest
// superclass. A class without one keeps nothing.
package icepick;

import android.os.Bundle;

import java.lang.reflect.Method;

public final class Icepick {
    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        call("save", target, state);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        call("restore", target, state);
    }

    private static void call(String name, Object target, Bundle state) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Object helper = Class.forName(c.getName() + "$$Icepick").newInstance();
                for (Method m : helper.getClass().getMethods()) {
                    if (m.getName().equals(name) && m.getParameterTypes().length == 2) {
                        m.invoke(helper, target, state);
                        return;
                    }
                }
            } catch (ClassNotFoundException e) {
                // no helper for this class: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
