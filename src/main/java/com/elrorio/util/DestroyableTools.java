package com.elrorio.util;

import java.util.Collection;

public final class DestroyableTools {

    private DestroyableTools() {
    }

    /** Disposes each of the given objects. */
    public static void destroy(Collection<? extends Disposable> objects) {
        for (Disposable object : objects) {
            object.dispose();
        }
    }
}
