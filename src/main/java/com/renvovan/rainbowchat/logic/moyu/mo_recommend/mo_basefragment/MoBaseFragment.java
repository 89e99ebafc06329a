/*
 * Fragment base class that logs each lifecycle callback under the concrete subclass's name and, on
 * attach, stores the host Context and Activity in protected fields for subclasses. Subclasses that
 * override these callbacks should call super to keep the logging and the stored fields.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_recommend.mo_basefragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvovan.rainbowchat.logic.moyu.mo_util.MoLogUtil;

/**
 * 怎么都要有个Fragment基类吧
 */
public class MoBaseFragment extends Fragment {
    /**
     * getClass() yields the runtime subclass, so log lines show that subclass's name, not
     * MoBaseFragment.
     */
    private final String TAG = getClass().getSimpleName();
    protected Context context;
    protected Activity activity;

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public MoBaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MoLogUtil.debug(TAG, "--------------onAttach---------");
        // Read only after super.onAttach, once the host is set; both fields stay null before
        // attach, and nothing here resets them afterwards.
        this.context = getContext();
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoLogUtil.debug(TAG, "--------------onCreate---------");
    }

    @Override
    public void onResume() {
        super.onResume();
        MoLogUtil.debug(TAG, "--------------onResume---------");
    }

    @Override
    public void onPause() {
        super.onPause();
        MoLogUtil.debug(TAG, "--------------onPause---------");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MoLogUtil.debug(TAG, "--------------onDestroyView---------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MoLogUtil.debug(TAG, "--------------onDestroy---------");
    }

}
