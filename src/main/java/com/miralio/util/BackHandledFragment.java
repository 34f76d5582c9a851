package com.miralio.util;

import android.app.Fragment;

/** A fragment that may take the back press of a host that has it as its selected fragment. */
public abstract class BackHandledFragment extends Fragment {
    /** Returns true when the fragment consumed the back press. */
    public abstract boolean onBackPressed();

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }
}
