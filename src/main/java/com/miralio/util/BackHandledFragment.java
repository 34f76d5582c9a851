package com.miralio.util;

import android.app.Fragment;

/** A fragment that may take the back press: it makes itself the host's selected fragment when it starts. */
public abstract class BackHandledFragment extends Fragment {
    /** Returns true when the fragment consumed the back press. */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).setSelectedFragment(this);
        }
    }

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }
}
