// Stand-in for the Radaee PDF engine's com.radaee.pdf.Global (a licensed native library that no
// registry serves): this replacement holds no licence and no engine, so Init reports failure and
// the app falls back to the system's PDF rendering.
package com.radaee.pdf;

import android.content.Context;

public class Global {

    /** Loads the engine and checks its licence; true when the engine is ready. */
    public static boolean Init(Context context) {
        return false;
    }
}
