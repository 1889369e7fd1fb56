/*
 * A screen that shows the message passed in its "errormsg" intent extra in a single text view.
 */
package com.ys.yssyxxg.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ys.yssyxxg.R;
import com.ys.yssyxxg.ui.base.BaseUI;
import com.ys.yssyxxg.util.StringUtils;

public class ErrorUI extends BaseUI {
    String errorMsg = "";
    TextView errorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        initParams();
        initViews();
    }

    public void initParams() {
        errorMsg = getIntent().getStringExtra("errormsg");
    }

    public void initViews() {
        errorTv = findViewById(R.id.error_tv);

        // A missing or blank message keeps whatever text the layout gives the view.
        if (StringUtils.isNotBlank(errorMsg)) {
            errorTv.setText(errorMsg);
        }
    }
}
