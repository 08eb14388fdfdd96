/*
 * Application class that, when the process starts, builds the Settings object and configures the
 * global ImageLoader singleton. Both are exposed through getters and are null until onCreate has
 * run.
 */
package com.zallator.meddocket.cms;

import com.zallator.meddocket.cms.settings.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MedDocketCMSApplication extends BaseApplication {

	private Settings settings;
	private ImageLoader imageLoader;
	@Override
	public void onCreate() {
		super.onCreate();
		settings = new Settings(this);
		
		// Bounds images kept in the memory cache to at most 320 by 480 pixels.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCacheExtraOptions(320, 480) // width,
																			// height
				.build();
		// The singleton must be initialized before use; the field then caches that same instance.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

	}

	public Settings getSettings() {
		return settings;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

}
