package com.caldario.epaper.util.download;

import android.content.Context;
import android.text.TextUtils;

import com.lecloud.sdk.download.control.DownloadCenter;
import com.lecloud.sdk.download.info.LeDownloadInfo;

import java.io.File;
import java.util.List;

/**
 * Tells whether a video (by its video_unique) has been fully downloaded by the video download
 * centre, so it can play without a network.
 */
public class VideoDownloadChecker
{
	public static boolean isVideoCached(String videoUnique, Context context)
	{
		if (TextUtils.isEmpty(videoUnique) || context == null)
		{
			return false;
		}
		List<LeDownloadInfo> infos = DownloadCenter.getInstances(context).getDownloadInfoList();
		if (infos == null)
		{
			return false;
		}
		for (LeDownloadInfo info : infos)
		{
			if (videoUnique.equals(info.getVu()) && info.getDownloadState() == LeDownloadInfo.STATE_SUCCESS)
			{
				String path = info.getFileSavePath();
				return path == null || new File(path).exists();
			}
		}
		return false;
	}
}
