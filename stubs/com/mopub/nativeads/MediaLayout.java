// Stand-in for com.mopub.nativeads.MediaLayout (mediation SDK): the host's container for an ad's media.
package com.mopub.nativeads;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaLayout extends RelativeLayout {
    public MediaLayout(Context context) {
        super(context);
    }
}
