// Stand-in for the camera scanner of com.xys.libzxing (a device, not rebuilt): a screen where the
// code that the camera would read is typed, and returned as the extra "result" (RESULT_OK).
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public EditText codeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeEt = new EditText(this);
        codeEt.setHint("扫描到的内容");
        Button okBtn = new Button(this);
        okBtn.setText("确定");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", codeEt.getText().toString()));
                finish();
            }
        });
        layout.addView(codeEt);
        layout.addView(okBtn);
        setContentView(layout);
    }
}
