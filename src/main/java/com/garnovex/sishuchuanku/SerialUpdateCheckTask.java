package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

/**
 * Queues a download of serial.xml into the save folder for the current chapter summary. Nothing is
 * queued when the summary is null or empty.
 */
public final class SerialUpdateCheckTask
        implements Runnable
{
    final NavigationFrameActivity activity;

    public SerialUpdateCheckTask(NavigationFrameActivity paramNavigationFrameActivity)
    {
    	activity = paramNavigationFrameActivity;
    }

    @Override
    public final void run()
    {
      // Any exception is printed and swallowed, so run() never throws.
      try
      {
        String str1 = BookItemManager.getInstance(activity.mContext).getBookChapterSummary(false);
        if ((str1 != null) && (str1.length() > 0))
        {
          String str2 = BookUrlPaths.getHost(activity.mContext) + BookUrlPaths.mkDownloadSerialUrl(str1);
          String str3 = BookUrlPaths.getSaveFilePath() + "serial.xml";
          String str4 = "file://" + str3;
          activity.nSerialTaskId = activity.m_SH.startMtDownload(str2, str4, false, false, null, null);
          // A negative task id means the task was not added; message 17 is sent only on success.
          if (activity.nSerialTaskId < 0)
          {
            NavigationFrameActivity.log.error("Failed to check Serial update tsk");
          }
          else
          {
        	  activity.mHander.sendEmptyMessage(17);
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
}
