/*
 * Runnable that builds a request URL from BookItemManager's chapter summary and starts a download
 * of it to serial.xml under the save path; nothing starts when the summary is null or empty. The
 * returned task id is stored on the activity either way. A negative id is logged; otherwise
 * message 17 is sent to mHander. Any exception is printed and swallowed.
 */
package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.NavigationFrameActivity;

public final class SerialUpdateCheckTask
        implements Runnable
{
    final NavigationFrameActivity activity;

    public SerialUpdateCheckTask(NavigationFrameActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void run()
    {
      try
      {
        String chapterSummary = BookItemManager.getInstance(activity.mContext).getBookChapterSummary(false);
        if ((chapterSummary != null) && (chapterSummary.length() > 0))
        {
          String serialUrl = BookUrlPaths.getHost(activity.mContext) + BookUrlPaths.mkDownloadSerialUrl(chapterSummary);
          String savePath = BookUrlPaths.getSaveFilePath() + "serial.xml";
          String saveUri = "file://" + savePath;
          activity.nSerialTaskId = activity.m_SH.startMtDownload(serialUrl, saveUri, false, false, null, null);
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
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
}
