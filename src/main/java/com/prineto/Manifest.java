package com.prineto;

/**
 * Holds the full permission name, prefixed with the app package com.prineto.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.prineto.permission.C2D_MESSAGE";
    }
}
