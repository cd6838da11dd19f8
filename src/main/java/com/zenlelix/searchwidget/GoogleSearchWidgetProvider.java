package com.zenlelix.searchwidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

/** The search widget's look-up of a voice search. */
public final class GoogleSearchWidgetProvider {

    /** The activity that takes voice searches (RecognizerIntent.ACTION_WEB_SEARCH), or null where none does. */
    public static ComponentName findVoiceSearch(Context context) {
        return new Intent(RecognizerIntent.ACTION_WEB_SEARCH).resolveActivity(context.getPackageManager());
    }
}
