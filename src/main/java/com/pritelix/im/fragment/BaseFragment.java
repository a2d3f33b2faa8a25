/*
 * Gives each subclass a fixed start-up order. onCreateView first inflates the layout named by
 * getResourceId, then calls initalsieChildView with the new view, then initaliseData, and returns
 * the view. The host activity is stored in a protected field during onAttach; if it is still null
 * when onCreateView runs, getActivity supplies it.
 */
package com.pritelix.im.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab and page fragments: inflates getResourceId(), then calls
 * initalsieChildView(view) and initaliseData() from onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity, set when the fragment is attached. */
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; any other context leaves the field as it was.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Covers a fragment whose attach context was not an Activity, so subclasses can use
        // activity from initalsieChildView on.
        if (activity == null) {
            activity = getActivity();
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getResourceId(), container, false);
        // Views first, so initaliseData can fill them.
        initalsieChildView(view);
        initaliseData();
        return view;
    }

    /** Layout resource of the fragment. */
    protected abstract int getResourceId();

    /** Finds and sets up the child views of the inflated layout. */
    protected abstract void initalsieChildView(View view);

    /** Loads the fragment's data once its views exist. */
    protected abstract void initaliseData();
}
