package com.caldario.epaper.util.download;

import android.content.Context;

/**
 * Same check as {@link VideoDownloadChecker#isVideoCached(String, Context)}, under the name the
 * video explanation page uses.
 */
public class DownloadChecker
{
	public static boolean isDownloaded(String videoUnique, Context context)
	{
		return VideoDownloadChecker.isVideoCached(videoUnique, context);
	}
}
