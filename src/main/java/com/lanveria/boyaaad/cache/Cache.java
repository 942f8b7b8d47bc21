/*
 * Key-to-value store base; ImageLoader keeps a memory cache and a disk cache of Bitmaps behind it.
 */
package com.lanveria.boyaaad.cache;

/**
 * 以 key 存取的缓存
 */
public abstract class Cache<T> {
	public abstract void put(String key, T value);

	public abstract T get(String key);

	public abstract void clear();
}
