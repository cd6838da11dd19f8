/*
 * Shows a search button and a voice search button, each kept only when the device can serve it,
 * and starts global search or a voice web search when one is tapped. The constructor probes each
 * feature by building a PendingIntent through createGlobalSearchPendingIntent or
 * createVoiceSearchPendingIntent. It removes the container whose probe returns null and shows a
 * toast when both are gone. Taps go through createGlobalSearchIntent and startVoiceSearch, and the
 * latter starts activities through launchActivity and launchActivityOrToast.
 */
package com.zenlelix.afastwidget;

import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zenlelix.launcher.BaseWidget;
import com.zenlelix.launcher.R;
import com.zenlelix.searchwidget.GoogleSearchWidgetProvider;

public final class SearchBarWidget extends BaseWidget {

    private Context context;
    private View voiceButtonContainer;
    private View searchButtonContainer;

    public SearchBarWidget(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.search_bar_layout_widget, this);

        searchButtonContainer = findViewById(R.id.search_button_container);
        boolean hasSearch = true;
        // A null pending intent means there is no global search activity, or building the intent
        // threw, so the button is removed instead of wired.
        if (createGlobalSearchPendingIntent(context) != null) {
            searchButtonContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    // The intent is rebuilt on each tap rather than taken from the probe.
                    SearchBarWidget.this.context.startActivity(getGlobalSearchIntent(context));
                }
            });
        } else {
            hasSearch = false;
            this.removeView(searchButtonContainer);
        }

        voiceButtonContainer = findViewById(R.id.voice_button_container);
        boolean hasVoice = true;
        if (createVoiceSearchPendingIntent(context) != null) {
            voiceButtonContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    startVoiceSearch(SearchBarWidget.this.context);
                }
            });
        } else {
            hasVoice = false;
            this.removeView(voiceButtonContainer);
        }

        // With both buttons removed the bar has nothing to offer, so the user is told at
        // construction.
        if (!hasSearch && !hasVoice) {
            Toast.makeText(context, R.string.afast_search_widget_no_search_and_voice,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same intent as startVoiceSearch, used here only to decide whether the voice
     * button is offered: null where no activity takes voice searches.
     */
    private static PendingIntent createVoiceSearchPendingIntent(Context context) {
        PendingIntent pendingIntent = null;
        try {
            ComponentName globalSearchActivity = ((SearchManager) context
                    .getSystemService(Context.SEARCH_SERVICE)).getGlobalSearchActivity();
            Intent voiceSearch = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
            voiceSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets the global search activity's package when there is one; otherwise any
            // handler of the voice action may take it.
            if (globalSearchActivity != null) {
                String packageName = globalSearchActivity.getPackageName();
                voiceSearch.setPackage(packageName);
            }
            // The pending intent exists only when GoogleSearchWidgetProvider.findVoiceSearch
            // returns non-null.
            pendingIntent = GoogleSearchWidgetProvider.findVoiceSearch(context) == null ? null
                    : PendingIntent.getActivity(context, 0, voiceSearch, 0);
        } catch (ActivityNotFoundException e) {
            // On ActivityNotFoundException from the steps above, an untargeted voice intent is
            // used and returned without the findVoiceSearch check.
            Intent voiceSearch = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
            voiceSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(context, 0, voiceSearch, 0);
        }
        return pendingIntent;
    }

    private static PendingIntent createGlobalSearchPendingIntent(Context context) {
        PendingIntent pendingIntent = null;
        try {
            // With no global search activity there is no intent, and so no pending intent.
            Intent intent = createGlobalSearchIntent(context);
            pendingIntent = intent == null ? null : PendingIntent.getActivity(context, 0, intent, 0);
        } catch (Exception e) {
            // Any exception while building counts as no search being available.
            pendingIntent = null;
        }
        return pendingIntent;
    }

    public static Intent getGlobalSearchIntent(Context context) {
        return createGlobalSearchIntent(context);
    }

    /**
     * Returns null when the search service names no global search activity. Otherwise it returns
     * an explicit global search intent in a new task with an APP_DATA bundle; the bundle is new,
     * so its source key is always set to this package's name.
     */
    private static Intent createGlobalSearchIntent(Context context) {
        ComponentName globalSearchActivity = ((SearchManager) context
                .getSystemService(Context.SEARCH_SERVICE)).getGlobalSearchActivity();
        if (globalSearchActivity == null) {
            return null;
        }
        Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(globalSearchActivity);
        Bundle appSearchData = new Bundle();
        if (!appSearchData.containsKey("source")) {
            appSearchData.putString("source", context.getPackageName());
        }
        intent.putExtra(SearchManager.APP_DATA, appSearchData);
        String checkString = "";
        if (!TextUtils.isEmpty(checkString)) {
            intent.putExtra(SearchManager.QUERY, checkString);
        }
        return intent;
    }

    /**
     * Starts a voice web search, preferring the global search activity's package. launchActivity
     * does not catch ActivityNotFoundException, so it reaches the catch here, which retries with
     * an untargeted intent through launchActivityOrToast. The boolean results are ignored.
     */
    public static void startVoiceSearch(Context context) {
        try {
            ComponentName globalSearchActivity = ((SearchManager) context
                    .getSystemService(Context.SEARCH_SERVICE)).getGlobalSearchActivity();
            Intent voiceSearch = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
            voiceSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (globalSearchActivity != null) {
                String packageName = globalSearchActivity.getPackageName();
                voiceSearch.setPackage(packageName);
            }

            launchActivity(context, voiceSearch, "onClickVoiceButton");

        } catch (ActivityNotFoundException e) {

            Intent voiceSearch = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
            voiceSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchActivityOrToast(context, voiceSearch, "onClickVoiceButton");
        }
    }

    /**
     * Returns true only when startActivity returned. A SecurityException shows a toast and logs
     * the intent with the tag, a NullPointerException is printed, and both give false. An
     * ActivityNotFoundException propagates to the caller.
     */
    private static boolean launchActivity(Context context, Intent intent, Object tag) {
        // Sets the new-task flag whatever the caller's intent already carried.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean launchResult = false;
        try {
            context.startActivity(intent);
            launchResult = true;
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("SearchWidgetView", "Launcher does not have the permission to launch " + intent
                    + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                    + "or use the exported attribute for this activity. " + "tag=" + tag
                    + " intent=" + intent, e);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        return launchResult;
    }

    /**
     * Turns an ActivityNotFoundException into false and shows the not-found toast for any false
     * result, including one that follows launchActivity's own SecurityException toast.
     */
    private static boolean launchActivityOrToast(Context context, Intent intent, Object tag) {
        boolean launchResult = true;
        try {
            launchResult = launchActivity(context, intent, tag);
        } catch (ActivityNotFoundException ex) {
            launchResult = false;
        }
        if (!launchResult) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
        return launchResult;
    }
}
