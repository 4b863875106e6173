/*
 * Receives the action-string intents fired by the widget's buttons and by BookWidgetS and turns
 * each into an empty message for a WidgetHandler holding this service. The static updateWidget
 * builds the widget's views for a given book, or for no book, and pushes them to every BookWidgetS
 * instance. The service is only started, never bound. The button intents it builds name actions
 * that onStart recognises, except the action-less ones used when there is no book.
 */
package com.garnovex.sishuchuanku.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.garnovex.sishuchuanku.App;
import com.garnovex.sishuchuanku.AppConfig;
import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.WidgetHandler;

import java.util.ArrayList;

public class WidgetService extends Service {

	public static final Logger logger = LoggerFactory.getLogger();
	public ArrayList bookList;
	public BookItem currentBook = null;
	public int currentIndex = -1;
	/**
	 * Created along with the service; every recognised action reaches it only as one of the
	 * message codes in onStart.
	 */
	private WidgetHandler handler = new WidgetHandler(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// With an sdkLevel below 3 the service stops itself right after creation.
		if( AppConfig.getInstance( this ).sdkLevel < 3 )
			stopService(new Intent( this, WidgetService.class ));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// A restart after the process was killed brings no intent, which counts as a null action.
		String action = intent == null ? null : intent.getAction();
		// Matching ignores case and unknown actions do nothing; init_widget, sent by onUpdate, and
		// the refresh broadcast action share code 6.
		if(action == null)
			logger.debug("onStart,do nothing");
		else if(action.equalsIgnoreCase("next_book"))
			handler.sendEmptyMessage(2);
		else if(action.equalsIgnoreCase("prev"))
			handler.sendEmptyMessage(1);
		else if(action.equalsIgnoreCase("local_read"))
			handler.sendEmptyMessage(5);
		else if(action.equalsIgnoreCase("refresh"))
			handler.sendEmptyMessage(4);
		else if(action.equalsIgnoreCase("init_widget"))
			handler.sendEmptyMessage(6);
		else if(action.equalsIgnoreCase("com.garnovex.sishuchuanku.widget.action.REFLESH_WIDGET_UI")){
			handler.sendEmptyMessage(6);
		}		
	}

	
    public static void updateWidget(Context context, BookItem bookItem)
    {
    	AppWidgetManager wm = AppWidgetManager.getInstance(context);
		ComponentName componentname;
		RemoteViews widgetView;
        // Both branches inflate the same layout and address it by the BookWidgetS component, so
        // updateAppWidget replaces the views of every instance of that widget at once.
        if (bookItem == null){
        	widgetView = new RemoteViews(context.getPackageName(), R.layout.book_widget);	
			componentname = new ComponentName(context, BookWidgetS.class);  
			
			Intent bookIntent = new Intent(context, App.class);
			// Needed to start an activity from a context that may not be an activity.
			bookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, bookIntent, 0);
			widgetView.setOnClickPendingIntent(R.id.book_widget, pendingIntent);
			
			// These service intents carry no action, so tapping prev or next with no book reaches
			// onStart with a null action and is only logged; the local-read button gets no click
			// intent in this branch.
			pendingIntent = PendingIntent.getService(context, 0, new Intent(context, WidgetService.class), 0);
			widgetView.setOnClickPendingIntent(R.id.prev_btn, pendingIntent);

			pendingIntent = PendingIntent.getService(context, 0, new Intent(context, WidgetService.class), 0);
			widgetView.setOnClickPendingIntent(R.id.next_btn, pendingIntent);
        	
			logger.debug("Ebook Not Found,setText to no_recent_book");
        	widgetView.setTextViewText(R.id.content_text, context.getText(R.string.no_recent_book));
			
        	wm.updateAppWidget(componentname, widgetView);
        }else{	
        	widgetView = new RemoteViews(context.getPackageName(), R.layout.book_widget);
    		componentname = new ComponentName(context, BookWidgetS.class);  
			
			Intent bookIntent = new Intent(context, App.class);
			bookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent bookPendingIntent = PendingIntent.getActivity(context, 0, bookIntent, 0);
			widgetView.setOnClickPendingIntent(R.id.book_widget, bookPendingIntent);
			
    		Intent prevIntent = new Intent(context, WidgetService.class); 
    		prevIntent.setAction("prev");
    		// The prev, next_book and local_read intents share request code 0 and flags 0 but
    		// differ in action, so each yields its own PendingIntent instead of one replacing
    		// another.
    		PendingIntent prevPendingIntent = PendingIntent.getService(context, 0, prevIntent, 0);
    		
    		widgetView.setOnClickPendingIntent(R.id.prev_btn, prevPendingIntent);
    		
    		Intent nextIntent = new Intent(context, WidgetService.class); 
    		nextIntent.setAction("next_book");
    		PendingIntent nextPendingIntent = PendingIntent.getService(context, 0, nextIntent, 0);
    		
    		widgetView.setOnClickPendingIntent(R.id.next_btn, nextPendingIntent);
    		
        	if(bookItem.bookName != null)
    			widgetView.setTextViewText(R.id.content_text, bookItem.bookName);
        	else
        		widgetView.setTextViewText(R.id.content_text, context.getText(R.string.no_recent_book));
    		
        	// With isUpdate equal to 1 the second line is widget_update1, updatedInfo, a space,
        	// widget_update2 and updatedTime run together; any other value shows the author.
        	if (bookItem.isUpdate == 1)
    			widgetView.setTextViewText(R.id.info_text, context.getString( R.string.widget_update1 ) +
        				bookItem.updatedInfo  + " " + context.getString( R.string.widget_update2 ) + bookItem.updatedTime );
        	else
    			widgetView.setTextViewText(R.id.info_text, bookItem.bookAuthor );
    		
			Intent localReadIntent=new Intent();
			localReadIntent.setClass(context, WidgetService.class);
			localReadIntent.setAction("local_read");
			PendingIntent localReadPendingIntent=PendingIntent.getService(context, 0, localReadIntent, 0);
			widgetView.setOnClickPendingIntent(R.id.local_read_btn, localReadPendingIntent);	
			wm.updateAppWidget(componentname, widgetView);
        }
    }
}
