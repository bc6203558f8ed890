/*
 * A settings fragment whose four NMFragment hooks have empty bodies. initRootView returns null
 * instead of inflating a layout.
 */
package com.david.downloadvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.david.downloadvideo.abstracts.NMFragment;

public class SettingFragment extends NMFragment {

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void initUI(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }
}
