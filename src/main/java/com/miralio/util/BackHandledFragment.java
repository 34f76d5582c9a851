package com.miralio.util;

import android.app.Fragment;

// SKELETON: to be implemented (issue 5)
public abstract class BackHandledFragment extends Fragment {
    public abstract boolean onBackPressed();

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }
}
