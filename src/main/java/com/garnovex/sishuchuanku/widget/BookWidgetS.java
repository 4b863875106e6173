/*
 * Keeps a flag in the private "serial_prefs" store saying whether any instance of this widget
 * exists, and turns update requests and the custom refresh broadcast into start-service intents
 * for WidgetService, where both end up as the same handler message.
 */
package com.garnovex.sishuchuanku.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BookWidgetS extends AppWidgetProvider {
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
    @Override
    public void onDisabled(Context context) {
        // onEnabled runs when the first instance is placed and onDisabled when the last is
        // removed, so the flag tracks whether any widget exists; commit writes synchronously.
        super.onDisabled(context);
        SharedPreferences prefs = context.getSharedPreferences(
                "serial_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_have_widget", false);
        editor.commit();
    }
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        SharedPreferences prefs = context.getSharedPreferences(
                "serial_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_have_widget", true);
        editor.commit();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass first dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks; only the custom refresh action is handled here, passed on under the same
        // action name.
        super.onReceive(context, intent);
        if(intent.getAction().equalsIgnoreCase("com.garnovex.sishuchuanku.widget.action.REFLESH_WIDGET_UI")){
            try {
                Intent serviceIntent = new Intent(context, WidgetService.class);
                serviceIntent.setAction("com.garnovex.sishuchuanku.widget.action.REFLESH_WIDGET_UI");
                context.startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Any exception from starting the service is printed and dropped, so the callback returns
        // normally.
        try {
            Intent intent = new Intent(context, WidgetService.class);
            intent.setAction("init_widget");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
