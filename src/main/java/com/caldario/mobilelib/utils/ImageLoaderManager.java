/*
 * Configures the Universal Image Loader's global ImageLoader with an LRU disk cache in an "images"
 * folder under AppConfig's base directory and a weak-reference memory cache, then forwards display
 * requests to it. init(Context) has to run before displayImage so the library's ImageLoader is
 * configured. getCachePath hashes keys with the same fileNameGenerator instance handed to
 * LruDiskCache, so it gives the file path the disk cache uses for a URL.
 */
package com.caldario.mobilelib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.caldario.mobilelib.ResourceIds;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageLoaderManager
{
	private Context									context;
	private static ImageLoaderManager				instance			= null;

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, passed to memoryCacheSize.
	 */
	private int										memoryCacheSize		= 10 * 1024 * 1024;
	private final int								maxThreads			= 2;
	/**
	 * 20 MB cap handed to LruDiskCache.
	 */
	private long									diskCacheSize		= 20 * 1024 * 1024;
	private FileNameGenerator						fileNameGenerator;

	private DisplayImageOptions.Builder				optionsBuilder;
	private DisplayImageOptions						displayOptions;
	/**
	 * Evaluated when the single instance is built, so the base directory is read once.
	 */
	private String									cacheDir			= AppConfig.getBaseDir() + File.separator + "images";

	private ImageLoaderManager()
	{
		this.fileNameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
		// Images are cached in memory and on disk, and the library drawables are shown while
		// loading, on failure and for an empty URI.
		this.optionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(ResourceIds.DrawableRes.lib_default_rect_failed).showImageOnFail(ResourceIds.DrawableRes.lib_default_rect_failed)
				.showImageOnLoading(ResourceIds.DrawableRes.lib_default_rect);
		this.displayOptions = optionsBuilder.build();
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ImageLoaderManager getInstance()
	{
		if (instance == null)
		{
			createInstance();
		}
		return instance;
	}

	private static void createInstance()
	{
		if (instance == null)
		{
			instance = new ImageLoaderManager();
		}
	}

	public void init(Context context)
	{
		try
		{
			// A null builder from createConfigBuilder throws here and is caught, which leaves the
			// global ImageLoader as it was.
			ImageLoaderConfiguration configuration = createConfigBuilder(context).build();
			ImageLoader.getInstance().init(configuration);
		} catch (Exception e)
		{
			e.getStackTrace();
		}

	}

	/**
	 * Keeps the context and returns null if any builder step throws.
	 */
	private ImageLoaderConfiguration.Builder createConfigBuilder(Context context)
	{
		ImageLoaderConfiguration.Builder builder = null;
		this.context = context;

		try
		{
			// LIFO loads the newest request first, and memoryCacheExtraOptions(100, 100) limits
			// the decoded size kept in the memory cache.
			builder = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(3)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.diskCache(new LruDiskCache(new File(cacheDir), fileNameGenerator, diskCacheSize))
					.memoryCacheSize(memoryCacheSize).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).memoryCacheExtraOptions(100, 100);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return builder;
	}

	public Bitmap displayImage(String uri, ImageView imageView, com.nostra13.universalimageloader.core.assist.ImageSize size,
			DisplayImageOptions options, ImageLoadingListener listener)
	{
		return displayImage(uri, imageView, size, options, listener, false);
	}

	public Bitmap displayImage(String uri, ImageView imageView, com.nostra13.universalimageloader.core.assist.ImageSize size,
			DisplayImageOptions options, ImageLoadingListener listener, boolean customCachePath)
	{

		ImageLoader imageLoader = ImageLoader.getInstance();

		try
		{

			// The bitmap arrives asynchronously through the listener; the progress listener is
			// null.
			imageLoader.displayImage(uri, new ImageViewAware(imageView), options, size, listener, null);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Always null, because the image is delivered to the view and the listener.
		return null;
	}

	public String getCachePath(String imageUrl)
	{
		return resolveCachePath(imageUrl);
	}

	private String resolveCachePath(String imageUrl)
	{
		try
		{
			// Creates the cache folder if needed, even though only a path is returned.
			File file = new File(cacheDir);
			if (!file.exists())
			{
				file.mkdirs();
			}

			// local files are cached under their file:// URI
			if (new File(imageUrl).exists())
			{
				imageUrl = "file://" + imageUrl;
			}
		} catch (Exception e)
		{
			e.getStackTrace();
		}

		return cacheDir + File.separator + fileNameGenerator.generate(imageUrl);
	}
}
