package com.caldario.epaper.modules.epaper.dao;

import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.mobilelib.callback.RequestCallback;

/**
 * Data access of the bookcase.
 */
public class EpaperDao
{
	private static EpaperDao instance;

	public static synchronized EpaperDao getInstance()
	{
		if (instance == null)
		{
			instance = new EpaperDao();
		}
		return instance;
	}

	private EpaperDao()
	{
	}

	/**
	 * The books on the user's bookcase (SELECT_EPAGE_USER_BOOKCASE); success gets a UserEpage.
	 */
	public void getUserEpaper(int brandId, RequestCallback callback)
	{
		AnswerManager.getInstance().getUserEpage(brandId, callback);
	}
}
