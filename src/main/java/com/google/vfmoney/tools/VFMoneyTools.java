/*
 * Shared helpers: parsing JSON into reply classes through one Gson instance, and loading images
 * through Volley. Parsing never returns null, so callers can read getStatus straight away.
 */
package com.google.vfmoney.tools;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyApplication;

import org.json.JSONObject;

public class VFMoneyTools {

	private static Gson gson = new Gson();

	/**
	 * JSON转为实体类，字段名即接口返回的键名。无法解析时返回一个新的实体，其status保持-1
	 */
	public static <T> T getJsonDataToBean(String json, Class<T> clazz) {
		T bean = null;
		try {
			bean = gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers both a parse failure and null or empty input, for which Gson returns null. The
		// no-argument constructor leaves BaseResponse subclasses at status -1.
		if (bean == null) {
			try {
				bean = clazz.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				// Only a class without a usable no-argument constructor reaches this point.
				throw new IllegalArgumentException(clazz.getName(), e);
			}
		}
		return bean;
	}

	public static <T> T getJsonObjectToBean(JSONObject json, Class<T> clazz) {
		return getJsonDataToBean(json == null ? null : json.toString(), clazz);
	}

	/**
	 * 通过Volley的ImageLoader加载图片，缓存由AllianceCache负责
	 */
	public static void setImageView(String url, ImageView imageView, int maxWidth, int maxHeight) {
		// Each call builds a new ImageLoader over the shared queue and cache. The default image
		// shows while loading and on error.
		ImageLoader imageLoader = new ImageLoader(
				VFMoneyApplication.getInstance().requestQueue, AllianceCache.getInstance());
		imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.image_default,
				R.drawable.image_default), maxWidth, maxHeight);
	}
}
