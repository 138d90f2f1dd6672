package a.a.e.x;

/**
 * Text checks of the native-ad view.
 */
public final class o {
    private o() {
    }

    /**
     * True for non-empty text.
     */
    public static boolean b(String s) {
        return s != null && s.trim().length() > 0;
    }
}
