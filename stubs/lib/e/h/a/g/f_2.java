package e.h.a.g;

/**
 * Stand-in for the emoji face catalogue the app was written against (it is not served): only the
 * face bean its adapter binds.
 */
public class f_2 {

    /** One face. */
    public static class b_2 {
        /** The face's picture: a drawable id (Integer) or a file path (String). */
        public Object d;
    }
}
