/* Stand-in for Google Maps' MapsInitializer (stubs/, see README): the stand-in map needs no set-up. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
