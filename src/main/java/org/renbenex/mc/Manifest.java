/*
 * Holds this package's C2D_MESSAGE permission name under a nested permission class.
 */
package org.renbenex.mc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.renbenex.mc.permission.C2D_MESSAGE";
    }
}
