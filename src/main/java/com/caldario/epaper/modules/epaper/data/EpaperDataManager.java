package com.caldario.epaper.modules.epaper.data;

import com.caldario.epaper.util.download.DownloadTaskManager;

/**
 * Holds the e-paper module's per-user state; released when the user logs out.
 */
public class EpaperDataManager
{
	private static EpaperDataManager instance;

	public static synchronized EpaperDataManager getInstance()
	{
		if (instance == null)
		{
			instance = new EpaperDataManager();
		}
		return instance;
	}

	private EpaperDataManager()
	{
	}

	/**
	 * Forgets the per-user state: the download tasks of the next user are loaded afresh.
	 */
	public void release()
	{
		DownloadTaskManager.release();
		instance = null;
	}
}
