package com.ys.yssyxxg.ui.fragment;

import android.os.Bundle;

import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.base.BaseFragment;
import com.ys.yssyxxg.util.StringUtils;

public class Tab2Fragment extends BaseFragment {

    /**
     * A tab 2 that shows the given url first, else Net.getTab2Url().
     */
    public static Tab2Fragment getInstance(String url) {
        Tab2Fragment fragment = new Tab2Fragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getFirstUrl() {
        String url = getArguments() == null ? null : getArguments().getString("url");
        return StringUtils.isNotBlank(url) ? url : Net.getTab2Url();
    }
}
