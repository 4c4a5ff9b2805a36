/*
 * Lazily creates one shared holder with a blocking task queue and a running-task list, using
 * double-checked locking on the class and logging a warning when it is created.
 */
package com.caldario.mobilelib.utils.executor;

import com.caldario.libs.utils.CWLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class NetExecutor
{

	public static final String TAG = NetExecutor.class.getSimpleName();

	private LinkedBlockingQueue<Object> taskQueue;
	private List<Object> runningTasks;

	/** 正在执行的任务数的参数键 */
	private final String executingCountKey = "executingCount";

	/** 最多并发的的网络请求个数 */
	private final int maxConcurrent = 1;

	/**
	 * The field is volatile, so a thread that passes the unlocked null check sees a fully
	 * constructed instance.
	 */
	private static volatile NetExecutor instance;

	public static NetExecutor getInstance()
	{
		if (null == instance)
		{
			synchronized (NetExecutor.class)
			{
				if (null == instance)
				{
					instance = new NetExecutor();
				}
			}
		}
		return instance;
	}

	private NetExecutor()
	{
		taskQueue = new LinkedBlockingQueue<Object>();
		runningTasks = new ArrayList<Object>();
		CWLog.w(TAG, "Create a NetExecutor");
	}
}
