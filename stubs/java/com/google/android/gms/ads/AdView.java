// Stand-in for the ad library's banner view (not served by any registry): ads are not rebuilt, so
// this is a plain empty view that takes the banner's place at the bottom of a screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) { super(context); }
}
