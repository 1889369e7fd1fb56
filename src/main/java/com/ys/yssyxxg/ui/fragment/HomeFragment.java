/*
 * A web tab that always opens Net.getTab1Url() first, ignoring any url given by withUrl.
 */
package com.ys.yssyxxg.ui.fragment;

import com.ys.yssyxxg.net.Net;
import com.ys.yssyxxg.ui.base.BaseFragment;

public class HomeFragment extends BaseFragment {

    @Override
    protected String getFirstUrl() {
        return Net.getTab1Url();
    }
}
