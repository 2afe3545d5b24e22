package eu.welnera.freezermanager;

/**
 * Describes the permissions needed.
 */
@SuppressWarnings("ClassNamingConvention")
public final class Manifest {

    /**
     * Embedded class containing the non-default permissions
     * needed for this app.
     */
    public static final class permission {

        /**
         * Constant for C2D Message name.
         */
        public static final String C2D_MESSAGE =
                "eu.welnera.freezermanager.permission.C2D_MESSAGE";
    }
}
