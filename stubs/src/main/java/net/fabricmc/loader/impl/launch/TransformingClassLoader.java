// Stand-in for Fabric Loader: child-first class loader that passes game and mod classes through Mixin.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.", "com.google.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "net.fabricmc.loader.", "net.fabricmc.api."
    };

    private IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent) {
        super("transforming", parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        if (parentFirst(name) || (url != null && url.getProtocol().equals("jrt"))) {
            return getParent().loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (transformer == null) {
                    throw new IllegalStateException("Class " + name + " asked for before Mixin was booted");
                }
                byte[] bytes = transformer.transformClassBytes(name, name, read(url, name));
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] read(URL url, String name) throws ClassNotFoundException {
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
