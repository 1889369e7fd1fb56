package com.ys.yssyxxg.ui.fragment;

import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.base.BaseFragment;

public class Tab3Fragment extends BaseFragment {

    /**
     * A tab 3 that shows the given url first, else Net.getTab3Url().
     */
    public static Tab3Fragment getInstance(String url) {
        return withUrl(new Tab3Fragment(), url);
    }

    @Override
    protected String getFirstUrl() {
        return givenUrlOr(Net.getTab3Url());
    }
}
