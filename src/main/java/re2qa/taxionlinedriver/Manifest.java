/*
 * Holds the package's custom permission names as string constants for code to reference.
 */
package re2qa.taxionlinedriver;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "re2qa.taxionlinedriver.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "re2qa.taxionline.permission.MAPS_RECEIVE";
    }
}
