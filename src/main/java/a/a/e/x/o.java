package a.a.e.x;

import com.tellalin.sdk.utils.StringUtils2;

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
        return StringUtils2.hasText(s);
    }
}
