package com.lanvavio.ccia.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds the image loader and its display options. MyApplication initialises the loader.
 */
public class mLoad {
	private static mLoad instance;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	/** Pictures in lists and screens, cached in memory and on disk. */
	public DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();
	/** The agent's avatar; shown like the other pictures. */
	public DisplayImageOptions optionUser = options;
	/** Market service pictures; shown like the other pictures. */
	public DisplayImageOptions optionService = options;

	private mLoad() {
	}

	public static mLoad getInstance() {
		if (instance == null) {
			instance = new mLoad();
		}
		return instance;
	}
}
