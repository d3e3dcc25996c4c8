/*
 * Base fragment exposing a full-screen ads hook that does nothing unless a subclass overrides it.
 */
package com.garratia.bolla.view.fragments;

import android.support.v4.app.Fragment;

public class AbstractFragment extends Fragment {
    public void displayFullScreenAds() {
    }
}
