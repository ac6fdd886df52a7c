/*
 * Holds, as a constant, the custom permission name string used for push messages.
 */
package uz.greenwhite.esavdo;

public final class Manifest {

    public static final class permission {

        public static final  String C2D_MESSAGE = "uz.greenwhite.esavdo.push.permission.C2D_MESSAGE";
    }
}
