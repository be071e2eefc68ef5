package extras.sdk.modules;

import com.belrazo.spi.module.Module;
import com.belrazo.spi.provider.Provider;

import java.util.HashMap;
import java.util.Map;

/**
 * The modules loaded so far, by name. A module is looked up through the providers of
 * com.belrazo.spi.provider.&lt;name&gt;Provider, or of Provider itself when there is no such type.
 */
public class ModuleRegistry {
    private static final Map<String, Module> modules = new HashMap<>();

    public static Class getModuleClass(String name) {
        try {
            return Class.forName("com.belrazo.spi.provider." + name + "Provider");
        } catch (ClassNotFoundException e) {
            return Provider.class;
        }
    }

    /** The loaded module whose provider type is moduleClass, or null. */
    public static synchronized Module getModule(Class moduleClass) {
        for (Map.Entry<String, Module> e : modules.entrySet()) {
            if (getModuleClass(e.getKey()) == moduleClass) {
                return e.getValue();
            }
        }
        return null;
    }

    public static synchronized void register(String name, Module module) {
        modules.put(name, module);
    }
}
