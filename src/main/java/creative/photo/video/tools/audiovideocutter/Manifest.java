/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package creative.photo.video.tools.audiovideocutter;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "creative.photo.video.tools.audiovideocutter.permission.C2D_MESSAGE";
    }
}
