package se.syletor.android.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Defaults for fragments: empty title, not out of position, options menu 0 and a refreshView that
 * does nothing. Subclasses override what they need.
 */
public class BaseFragment extends Fragment {
    private CharSequence mActionBarTitle = "";
    private boolean mIsFragmentOutOfPosition;

    // Handle places when fragment not currently in the menu position
    // but could get back to that position immediate
    public boolean isFragmentOutOfPosition() {
        return mIsFragmentOutOfPosition;
    }

    public void setIsFragmentOutOfPosition(boolean isFragmentOutOfPosition) {
        this.mIsFragmentOutOfPosition = isFragmentOutOfPosition;
    }

    public CharSequence getTitle() {
        return mActionBarTitle;
    }

    public void setTitle(CharSequence text) {
        mActionBarTitle = text;
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getOptionsMenu() {
        return 0;
    }

    // Update container view to reflect possibly new data
    public void refreshView() {
    }
}
