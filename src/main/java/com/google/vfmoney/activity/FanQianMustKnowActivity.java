/*
 * Shows two amounts passed by the caller, GOODS_PRICE and GOODS_REBATEMONEY, each with a yen sign
 * in front, and closes when back is tapped.
 */
package com.google.vfmoney.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;

public class FanQianMustKnowActivity extends VFMoneyActivity {
    private TextView tvFanqian = null;
    private TextView tvPrice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanqian_musk_know);
        this.tvPrice = (TextView) findViewById(R.id.tv_price);
        this.tvFanqian = (TextView) findViewById(R.id.tv_fanqian);
        // The extras are shown exactly as passed. A missing extra appears as "¥null", because
        // string concatenation turns null into that text.
        this.tvPrice.setText("¥" + getIntent().getStringExtra("GOODS_PRICE"));
        this.tvFanqian.setText("¥" + getIntent().getStringExtra("GOODS_REBATEMONEY"));
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FanQianMustKnowActivity.this.finish();
            }
        });
    }
}
