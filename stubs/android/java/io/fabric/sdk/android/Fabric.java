// Stand-in for Fabric's entry point, for running and testing here, where Fabric can't be had.
// with only remembers the kits it was given; nothing is started and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {

    private static final List<Kit> sKits = new ArrayList<>();

    private Fabric() {
    }

    /**
     * Returns void here, whereas Fabric's with returns the Fabric instance.
     */
    public static synchronized void with(Context context, Kit... kits) {
        sKits.addAll(Arrays.asList(kits));
    }

    /** Stand-in only: the kits given so far. */
    public static synchronized List<Kit> getKits() {
        return new ArrayList<>(sKits);
    }
}
