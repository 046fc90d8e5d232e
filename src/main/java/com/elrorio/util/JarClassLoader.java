package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Loads the classes of a jar file. */
public final class JarClassLoader {

    private static final String CLASS_SUFFIX = ".class";

    private JarClassLoader() {
    }

    /**
     * @return the classes of the jar that the filter accepts (those that fail to load are left out)
     */
    public static Class[] loadClasses(File jar, ClassFilter filter) {
        List<Class> classes = new ArrayList<Class>();
        JarFile file = null;
        try {
            file = new JarFile(jar);
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()},
                    JarClassLoader.class.getClassLoader());
            for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                String name = entries.nextElement().getName();
                if (!name.endsWith(CLASS_SUFFIX)) continue;
                try {
                    Class type = loader.loadClass(name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.'));
                    if (filter.accept(type)) classes.add(type);
                } catch (Throwable t) {
                    Logger.getLogger(JarClassLoader.class.getName()).log(Level.FINE, name, t);
                }
            }
        } catch (IOException e) {
            Logger.getLogger(JarClassLoader.class.getName()).log(Level.WARNING, jar.getPath(), e);
        } finally {
            IOTools.close(file);
        }
        return classes.toArray(new Class[classes.size()]);
    }
}
