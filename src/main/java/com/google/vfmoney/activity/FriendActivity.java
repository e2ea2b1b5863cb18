package com.google.vfmoney.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.VFMoneyConstant;
import com.google.vfmoney.response.MyIndexResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 模块：邀请好友Activity 
 */
public class FriendActivity extends VFMoneyActivity {
	
	/**
	 * Overlay that covers the page while it loads or while the user is logged out; only
	 * onPageFinished hides it.
	 */
	private LinearLayout layoutLoading;
	private TextView tvLoading;
	
	private WebView friendWebView = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		
		layoutLoading = (LinearLayout)findViewById(R.id.layout_loading);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		// The loading text also serves as the login button; onClick reads its text to decide
		// whether to act.
		tvLoading.setOnClickListener(this);
		
		friendWebView = (WebView)findViewById(R.id.friend_webview);
		friendWebView.setWebViewClient(new MyWebClient());
		friendWebView.setWebChromeClient(new MyWebChromeClient());
		friendWebView.getSettings().setJavaScriptEnabled(true);
		
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(friendWebView.canGoBack()){
					friendWebView.goBack();
				} else {
					// With no history left, the shared tab host switches to its first tab instead
					// of this activity finishing.
					MainTabActivity.mTabHost.setCurrentTab(0);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Credentials are reread on every resume, so returning from LoginActivity after a login
		// shows the page without recreating the activity.
		token = sp.getString("USER_TOKEN", "");
		memberId = sp.getString("USER_ID", "");
		
		// An empty stored token means the user is not logged in.
		if(!"".equals(token)){ // 登录成功
			layoutLoading.setVisibility(View.VISIBLE);
			tvLoading.setText("加载中...");
			if(VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState()!=NetWorkUtils.NetWorkState.NONE){ // 网络是否可用,可用去加载邀请好友
				// The page and the API call below are both built from the same token, member id
				// and imei.
				friendWebView.loadUrl("http://app.rebate.example/Wap/AppHtml/invite.html?token="+token+"&member_id="+memberId+"&imei="+imei);
				getInvitationUrl();
			} else { // 网络不可用提示用户
				Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
			}
		} else { // 未登录
			layoutLoading.setVisibility(View.VISIBLE); 
			tvLoading.setText("您还未登录,点击登录");
		}
	}

	/**
	 * 获取我的邀请好友网址
	 */
	private void getInvitationUrl(){
		// A response with status 0 stores invitation_url under OFF_LINE_URL. Other statuses and
		// network errors are ignored, so any earlier stored value stays.
		String JSONDateUrl = VFMoneyConstant.API_FRIEND_INDEX+"?member_id="+memberId+"&token="+token+"&imei="+imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, 
								JSONDateUrl, null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject arg0) {
				MyIndexResponse response = VFMoneyTools.getJsonObjectToBean(arg0, MyIndexResponse.class);
				if(response.getStatus() == 0){
					sp.edit().putString("OFF_LINE_URL", response.getInvitation_url()).commit();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		// Caching is off, so each resume fetches the invitation URL again.
		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	final class MyWebClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL whose first three characters are "tel" is passed to the dialer rather than
			// loaded.
			if (url != null && "tel".equals(url.substring(0, 3))) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if(url!=null&&url.startsWith("weifan://app/copy=")){ // 复制内容到剪贴板
				String copy = url.substring(url.indexOf("=") + 1, url.length());
				try {
					copy = URLDecoder.decode(copy, "UTF-8");
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(copy);
					Toast.makeText(FriendActivity.this, "已复制到剪贴板",
							Toast.LENGTH_SHORT).show();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Toast.makeText(FriendActivity.this, "转码出错",
							Toast.LENGTH_SHORT).show();
				}
			} else if(url!=null&&url.startsWith("weifan://app/image=")){ // 下载图片到图库
				String imgNames = url.substring(19);
				downAllPicture(imgNames.split(","));
			} else {
				view.loadUrl(url);
			}
			// Every URL returns true, so the WebView never navigates by itself; ordinary links are
			// reloaded explicitly above.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This hides the overlay that onResume showed, once any page finishes loading.
			layoutLoading.setVisibility(View.GONE);
		}
	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	private class JavaScriptMethod {
		@JavascriptInterface
		public void exitApp() {

		}
	}
	
	/**
	 * 下载广告图
	 */
	private void downAllPicture(String[] urls){
		// Only a null array is rejected here; each name in the array is requested as given.
		if(urls==null){ // 没有图片数据
			Toast.makeText(this, "下载图片数据为空", Toast.LENGTH_LONG).show();
			return;
		}
		 if(VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState()!=NetWorkUtils.NetWorkState.NONE){
			 for(int i=0;i<urls.length;i++){
				 // A final copy is captured by the listener so that each downloaded bitmap is
				 // saved under its own name.
				 final String picNmae = urls[i];
				 // Each name is appended to a fixed image base path. Width and height 0 ask Volley
				 // for the full-size image, decoded as ARGB_8888, and failed downloads are dropped
				 // silently.
				 ImageRequest imgRequest = new ImageRequest("http://app.rebate.example/Public/images/"+urls[i], new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							saveAdPicture(response,picNmae);
						}
					}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
					imgRequest.setShouldCache(true);
					VFMoneyApplication.getInstance().requestQueue.add(imgRequest);
			 }
			 // The toast appears as soon as the requests are queued, before any download
			 // completes.
			 Toast.makeText(this, "下载中,稍后在图库中可查看", Toast.LENGTH_LONG).show();
		 } else {
			 Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		 }
	}
	
	@SuppressWarnings("deprecation")
	private void saveAdPicture(Bitmap bitmap,String picName){
		// ".jpg" is always appended, so the name a.png is saved as a.png.jpg.
		String fileName = picName+".jpg";
		String path = Environment.getExternalStorageDirectory().toString()+File.separator+"alliance"+File.separator+"邀请好友攻略"+File.separator;
		
		String newFilePath = path+fileName;
		File file = new File(path);
		// The method returns without saving when the resolved file falls outside the target
		// folder, for example a name containing "../".
		if(!isInsideFolder(file, new File(newFilePath))){
			return;
		}
		try {
			// The folder is created only when it is missing; otherwise FileOutputStream creates or
			// truncates the file itself.
			if(!file.exists()){
				file.mkdirs();
				file = new File(newFilePath);
				file.createNewFile();
			}
			try (FileOutputStream fileout = new FileOutputStream(newFilePath)) {
				// The image is written as JPEG at quality 100, and try-with-resources closes the
				// stream even if compress throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
				fileout.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return; // 没有保存成功，不交给图库
		}
		
		// 交给媒体扫描，图库即可看到（图库已不允许直接写入_data路径）
		MediaScannerConnection.scanFile(this, new String[] { newFilePath },
				new String[] { "image/jpeg" }, null);
	}

	/**
	 * Compares canonical paths, which resolve ".." segments. The trailing separator stops a
	 * sibling such as ".../dirX2" from matching ".../dirX". An IOException counts as outside, so
	 * the caller skips the save.
	 */
	private static boolean isInsideFolder(File folder, File target){
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_loading:
			// Only the not-logged-in prompt opens LoginActivity; taps during "加载中..." do nothing.
			if(tvLoading.getText().toString().startsWith("您还未登录")){
				startActivity(new Intent(this,LoginActivity.class));
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// This mirrors the title back button. Returning true consumes the key, so the activity
			// is never closed by the back key.
			if (friendWebView.canGoBack()) {
				friendWebView.goBack();
			} else {
				MainTabActivity.mTabHost.setCurrentTab(0);
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
}// end class
