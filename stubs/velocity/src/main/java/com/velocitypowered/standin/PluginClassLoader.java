// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/** One per plugin jar; a class not found in the jar or the proxy is looked up in the other plugins' jars. */
final class PluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final List<PluginClassLoader> siblings;

    PluginClassLoader(URL jar, ClassLoader parent, List<PluginClassLoader> siblings) {
        super(new URL[]{jar}, parent);
        this.siblings = siblings;
        siblings.add(this);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            return super.loadClass(name, resolve);
        } catch (ClassNotFoundException e) {
            for (PluginClassLoader other : siblings) {
                if (other == this) continue;
                try {
                    return other.loadOwnClass(name);
                } catch (ClassNotFoundException ignored) {
                    // try the next plugin
                }
            }
            throw e;
        }
    }

    private Class<?> loadOwnClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : findClass(name);
        }
    }
}
