/*
 * Gives support-library fragments the same lifecycle tracing as LoggingFragment: each overridden
 * callback logs its name and this instance through the shared FragmentHelper logger, then defers
 * to the superclass. Unlike LoggingFragment it does not override onViewStateRestored, so that
 * callback is not traced. CameraFragment extends it and calls super in most of its overrides.
 */
package com.welsatra.camera.open.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.naver.android.commons.lang.LogObject;

public class LoggingV4Fragment extends Fragment {

    public static final LogObject LOG = FragmentHelper.LOG;

    @Override
    public void onAttach(Activity activity) {
        LOG.debug("onAttach() : " + this);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate() : " + this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // CameraFragment overrides onCreateView without calling super, so this entry does not
        // appear for it.
        LOG.debug("onCreateView() : " + this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LOG.debug("onViewCreated() : " + this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LOG.debug("onActivityCreated() : " + this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        LOG.debug("onStart() : " + this);
        super.onStart();
    }

    @Override
    public void onResume() {
        LOG.debug("onResume() : " + this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // CameraFragment calls super after saving its models, so this line follows the model save.
        LOG.debug("onSaveInstanceState() : " + this);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        LOG.debug("onPause() : " + this);
        super.onPause();
    }

    @Override
    public void onStop() {
        LOG.debug("onStop() : " + this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LOG.debug("onDestroyView() : " + this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy() : " + this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LOG.debug("onDetach() : " + this);
        // onDetach is not overridden in CameraFragment, so for it this line always appears last.
        super.onDetach();
    }

}
