package com.ys.yssyxxg.ui.fragment;

import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.base.BaseFragment;

public class Tab3Fragment extends BaseFragment {

    @Override
    protected String getFirstUrl() {
        return Net.getTab3Url();
    }
}
