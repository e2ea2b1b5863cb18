/*
 * LinkedHashMap holding soft references, evicting entries once the size limit is exceeded; the
 * garbage collector may still clear values whose keys remain.
 */
package com.google.vfmoney.tools;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 功能描述：自定义LinkedHashMap,实现缓存，大小通过参数控制，本质还是利用LinkedHashMap的底层机制
 * 
 * @param <T> 具体类型由泛型T实例化决定
 */
public class CacheMap<T> extends LinkedHashMap<String, SoftReference<T>> {

	/**
	 * 定义缓存大小
	 */
	private int cacheLenght = 15;

	/**
	 * Keeps the limit at 15 whatever capacity is given; accessOrder false makes eviction follow
	 * insertion order instead.
	 */
	public CacheMap(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	/**
	 * 默认大小15
	 */
	public CacheMap() {
		this(16, 0.5f, true);
	}

	/**
	 * @param size
	 * 初始化缓存大小 */
	public CacheMap(int size) {
		this(16, 0.5f, true);
		cacheLenght = size;
	}

	/**
	 * 超过缓存大小时移除最久未访问的条目
	 */
	@Override
	public boolean removeEldestEntry(Map.Entry<String, SoftReference<T>> eldest) {
		// With the default limit, the sixteenth insertion evicts the entry accessed longest ago,
		// leaving fifteen.
		return size() > cacheLenght;
	}

}
