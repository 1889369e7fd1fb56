package com.ys.yssyxxg.ui.fragment;

import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.base.BaseFragment;

public class Tab2Fragment extends BaseFragment {

    /**
     * A tab 2 that shows the given url first, else Net.getTab2Url().
     */
    public static Tab2Fragment getInstance(String url) {
        return withUrl(new Tab2Fragment(), url);
    }

    @Override
    protected String getFirstUrl() {
        return givenUrlOr(Net.getTab2Url());
    }
}
