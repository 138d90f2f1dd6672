package a.a.e.x;

import com.tellalin.sdk.utils.StringUtils2;

/**
 * Text checks of the native-ad view.
 */
public final class NativeAdText {
    private NativeAdText() {
    }

    /**
     * True for non-empty text.
     */
    public static boolean hasText(String s) {
        return StringUtils2.hasText(s);
    }
}
