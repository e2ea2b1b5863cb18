package com.google.vfmoney.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;

/**
 * 邀请好友界面
 */
public class LaRenActivity extends VFMoneyActivity {

	private TextView tvInv;
	private WebView webView;
	private TextView offline_url;
	private Button btnCopy;
    private TextView tvBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laren);
		
		String jiangLi = getIntent().getStringExtra("JIANG_LI");
		tvInv = (TextView)findViewById(R.id.tv_inv);
		if(!jiangLi.equals("")){
			tvInv.setText("我的邀请好友网址(邀好友奖"+jiangLi+"元/人)：" );
		}
		webView =(WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true); //允许js代码
		webView.loadUrl("http://app.example/Wap/AppHtml/explain_friends.html?");
		offline_url = (TextView)findViewById(R.id.offline_url);
		offline_url.setText(sp.getString("OFF_LINE_URL", ""));
		btnCopy = (Button)findViewById(R.id.btn_copy);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				ClipboardManager copy =  (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(offline_url.getText().toString());
				Toast.makeText(LaRenActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			}
		});

		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LaRenActivity.this.finish();
			}
		});
	}
}
