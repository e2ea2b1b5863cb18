/*
 * Image cache for Volley's ImageLoader. A single shared instance keeps up to ten bitmaps in a
 * HashMap. When a new bitmap arrives and the map is full, all ten are written to the app cache
 * directory as JPEG files named by the URL-encoded key. initilize must run before putBitmap, since
 * it creates the map and sets the directory.
 */
package com.google.vfmoney.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class AllianceCache implements ImageLoader.ImageCache {
	private static AllianceCache cache;
	private HashMap<String, Bitmap> memory;
	private String cacheDir;

	/**
	 * The instance is created on first call, but its map and directory stay unset until initilize
	 * runs.
	 */
	public static AllianceCache getInstance() {
		if (cache == null) {
			cache = new AllianceCache();
		}
		return cache;
	}

	public void initilize(Context context) {
		memory = new HashMap<String, Bitmap>();
		cacheDir = context.getCacheDir() + File.separator;
	}

	@Override
	public Bitmap getBitmap(String url) {
		try {
			// Memory is checked first. A disk hit is decoded but not put back into memory, so each
			// later call for it reads the file again.
			if (memory.containsKey(url)) {
				return memory.get(url);
			} else {
				// The key, made a plain file name, names the file under cacheDir, which matches
				// what putBitmap writes.
				File file = new File(cacheDir + fileName(url));
				if (file.exists()) {
					return BitmapFactory.decodeFile(file.toString());
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unset map or an unreadable file, is reported as a cache
			// miss.
			return null;
		}
		return null;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// 内存中满10张时全部写入缓存目录后清空
		if (memory.size() == 10) {
			Iterator<String> iterator = memory.keySet().iterator();
			while (iterator.hasNext()) {
				try {
					String key = iterator.next();
					String fileName = fileName(key);
					Bitmap temp = memory.get(key);

					File file = new File(cacheDir + fileName);
					FileOutputStream fOut = new FileOutputStream(file, false);
					temp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The map is cleared only after the loop, because removing entries while iterating its
			// key set would throw ConcurrentModificationException.
			memory.clear();
		}
		// The new bitmap is added after the flush, so on the eleventh distinct put ten files are
		// written and memory then holds one entry.
		memory.put(url, bitmap);
	}

	/**
	 * ImageLoader的key形如#W0#H0http://...，编码后才是一个合法的文件名
	 */
	private static String fileName(String key) throws UnsupportedEncodingException {
		return URLEncoder.encode(key, "UTF-8");
	}

}
