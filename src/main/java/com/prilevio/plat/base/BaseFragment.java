package com.prilevio.plat.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prilevio.plat.support.EBaseActivity;

/**
 * Base of the platform's fragments: the view is inflated from LayoutId(), create() sets it up,
 * and while the fragment is shown its initTitle() is the host EBaseActivity's title.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int LayoutId();

    protected abstract String initTitle();

    protected abstract void create(View view, Bundle savedInstanceState);

    /** The activity the fragment is attached to. */
    protected Activity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(LayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for each new view, so create runs again whenever the view is rebuilt.
        create(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so popping back to this fragment restores its title; a
        // host of another type is left alone.
        if (getActivity() instanceof EBaseActivity && ((EBaseActivity) getActivity()).plat_titleLayout != null) {
            ((EBaseActivity) getActivity()).plat_titleLayout.setText(initTitle());
        }
    }
}
