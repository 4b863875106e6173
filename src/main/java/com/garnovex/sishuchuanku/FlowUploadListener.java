/*
 * Download callback for a traffic-statistics upload. When a task finishes, it reads the server's
 * saved reply, deletes the saved copy and parses the reply as XML to find a flow element. If that
 * element's text is "1", the flowstat configuration group is deleted and the current time is
 * recorded as _LastUploadTime. Progress events are ignored, and exceptions are logged instead of
 * thrown.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

final class FlowUploadListener implements DownloadCallback {
   private FlowStatManager manager;

   FlowUploadListener(FlowStatManager mgr) {
      manager = mgr;
   }

   @Override
   public final void onChunkDone(DownloadTask dlTask, String url, String savedUri, int statusCode, String message) {
      try {
         if (dlTask == null) {
            Log.e("FlowStatMgr", "Invalid param: r1=null");
         } else {
            // uploadStatus is reset to -1 for every finished task, before its error code is
            // checked.
            manager.uploadStatus = -1;
            if (dlTask.getErrorCode() != 0) {
               Log.e("FlowStatMgr", "Failed err: " + dlTask.describeError());
            } else {
               byte[] result = null;
               Uri u = Uri.parse(savedUri);
               // The reply is read into memory first because the code below deletes the file it
               // came from.
               result = CacheHelper.readFile(manager.context, u);
               // remove the saved response once it has been read
               Context ctx = manager.context;
               if (ctx != null && u != null) {
                  String scheme = u.getScheme().toLowerCase();
                  String filePath;
                  // The file to delete depends on the URI. Content URIs from com.borqs.uclient map
                  // to a cache file path, and file URIs use their own path. Any other URI gets an
                  // empty path and is deleted through the content resolver instead.
                  if (scheme.equals("content")) {
                     if ("com.borqs.uclient".equals(u.getAuthority())) {
                        filePath = CacheHelper.mkCacheFilePathBody(ctx, CacheHelper.mapToCacheFileUrl(u));
                     } else {
                        filePath = "";
                     }
                  } else if (scheme.equals("file")) {
                     filePath = u.getPath();
                  } else {
                     filePath = "";
                  }

                  try {
                     if (filePath != null && filePath.length() > 0) {
                        File file = new File(filePath);
                        if (file.exists()) {
                           file.delete();
                        }
                     } else {
                        ctx.getContentResolver().delete(u, null, null);
                     }
                  } catch (Exception e) {
                     Log.e("DataHelper", "Exception", e);
                  }
               } else {
                  Log.e("DataHelper", "Invalid param. ctx: " + ctx + ", uri: " + u);
               }

               String xmlInfo = null;
               if (result != null && result.length > 0) {
                  KXmlParser parser = new KXmlParser();
                  parser.setInput(new ByteArrayInputStream(result), null);

                  // Scans start tags in order: the first non-empty element named flow supplies the
                  // text, while other elements are skipped whole and logged. The loop stops at the
                  // first tag that is not a start tag.
                  while(XmlPullParser.START_TAG == parser.nextTag()) {
                     String elemName = parser.getName();
                     if (elemName != null && elemName.length() > 0) {
                        if ("flow".equals(elemName)) {
                           xmlInfo = parser.nextText();
                           break;
                        }

                        parser.skipSubTree();
                        Log.e("FlowStatMgr", "Unsupported value: " + elemName);
                     }
                  }
               }

               // Only a reply of exactly "1" counts as an accepted upload.
               if (xmlInfo != null && "1".equals(xmlInfo)) {
                  try {
                     manager.context.getContentResolver().delete(ConfStore.CONF_URI, "confgroup=\"flowstat\"", null);
                  } catch (Exception e) {
                     Log.e("FlowStatMgr", "Exception", e);
                  }

                  // The same millisecond value goes into memory and into the store, so the two
                  // agree on the last upload time.
                  manager.lastUploadTime = System.currentTimeMillis();
                  ConfStore.setConfValue(manager.context.getContentResolver(), "flowstat", "_LastUploadTime", "" + manager.lastUploadTime);
                  Log.i("FlowStatMgr", "update last upload tm: " + manager.lastUploadTime);
               }

            }
         }
      } catch (Exception e) {
         Log.e("FlowStatMgr", "Exception", e);
      }

   }

   @Override
   public final void onChunkProgress(DownloadTask dlTask, String url, String savedUri, int current, int total) {
   }
}
