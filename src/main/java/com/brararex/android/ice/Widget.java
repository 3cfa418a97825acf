/*
 * Home-screen widget whose whole layout, when tapped, opens Urgence with the action "isAlert",
 * which makes that screen start the alert countdown at once. On each update it builds the views,
 * attaches the pending intent and pushes them to the widget.
 */
package com.brararex.android.ice;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
        int[] appWidgetIds) {

    	RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(),
                R.layout.widgetlayout);
        // Register an onClickListener
        Intent intent = new Intent(context, Urgence.class);

        intent.putExtra("isAlert", true);
        intent.setAction("isAlert");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        remoteViews.setOnClickPendingIntent(R.id.layoutMain, pendingIntent);

        ComponentName thisWidget = new ComponentName(context, Widget.class);

        // Updates by component name rather than by appWidgetIds, so every placed instance of this
        // widget gets the same views.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }
    
}
