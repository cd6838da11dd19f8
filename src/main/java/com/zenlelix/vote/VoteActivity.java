/*
 * Shows an uninstall survey with a shuffled list of single-choice reasons and a free-text field,
 * and reports results through SessionTracker. Options come from the launching intent's string
 * extra, or else from a raw JSON resource. Once they are parsed, a handler message installs the
 * adapter. OK reports the chosen reason with any extra text and finishes; Cancel only finishes.
 * onDestroy sends screen size, memory, SDK level and HOME packages as separate events, whether or
 * not a reason was chosen.
 */
package com.zenlelix.vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.analytics.session.SessionTracker;
import com.zenlelix.cleanupwidget.MemoryFormatter;
import com.zenlelix.cleanupwidget.MemoryInfo;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.apppick.ParamKeys;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteActivity extends Activity {
    ListView optionList;
    EditText otherReason;
    List<VoteOption> options;
    VoteOptionAdapter adapter;
    private boolean initial = true;
    private Button okButton;
    private Button cancelButton;
    private LayoutInflater inflater;
    /**
     * Holds at most one position, replaced on each selection.
     */
    private List<Integer> selectedPositions;
    /**
     * Index into options of the chosen reason, or -1 until one is picked. OK reports nothing while
     * it is -1.
     */
    int selectedIndex = -1;
    private int voteVersion;
    private Handler handler;
    private volatile Looper looper;
    /**
     * Stays empty if the memory query in collectHomePackages throws.
     */
    private String memoryType = "";
    private String displayType;
    private String freeMemoryType = "";
    /**
     * Filled once in onCreate; onDestroy sends at most its first ten entries.
     */
    private ArrayList<String> launcherPackages = new ArrayList<String>();
    private String androidVersionType;

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        HandlerThread handlerThread = new HandlerThread("kk_VoteActivity");
        handlerThread.start();
        looper = handlerThread.getLooper();
        // Built without a looper argument, so it binds to the UI thread's looper, where message 20
        // can safely set the list adapter.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Sent by loadVoteOptions only after the options parse, so a failed parse
                    // leaves the list without an adapter.
                    case 20: {
                        adapter = new VoteOptionAdapter();
                        optionList.setAdapter(adapter);
                        break;
                    }
                }
            }
        };
        optionList = (ListView) findViewById(R.id.list);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        options = new ArrayList<VoteOption>();
        selectedPositions = new ArrayList<Integer>();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The free-text field becomes a list footer, so it scrolls with the options. Input is
        // capped at 200 characters.
        otherReason = new EditText(this);
        otherReason.setLines(2);
        otherReason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        otherReason.setHint(getString(R.string.vote_other_reason));
        otherReason.setTextSize(16);
        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = getResources().getDimensionPixelOffset(R.dimen.vote_edit_margin);
        container.setPadding(padding, padding, padding, padding);
        container.addView(otherReason, params);
        optionList.addFooterView(container);
        loadVoteOptions();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex != -1) {
                    StringBuilder builder = new StringBuilder();
                    // The report is the option text, then ".And,", then any extra text. For option
                    // "Too slow" and no extra text it is "Too slow.And,".
                    builder.append(options.get(selectedIndex).text + ".And,");
                    String otherText = otherReason.getText().toString();
                    if (!otherText.equals("")) {
                        builder.append(otherText);
                    }
                    Map<String, String> attributes = new HashMap<>();
                    attributes.put("type", builder.toString());
                    Log.e(">>>>>>>>>>", attributes.toString());
                    SessionTracker.onEvent(getApplicationContext(), "uninstall_survey_param", attributes);
                }
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Collects the device details and HOME packages that onDestroy reports.
        collectHomePackages(launcherPackages);
    }

    private void loadVoteOptions() {
        // An extra on the launching intent takes precedence over the bundled resource.
        String voteString = getIntent().getStringExtra("extra_vote_show_string");
        if (voteString == null) {
            try {
                voteString = readVoteJson(this);
            } catch (Exception e) {
            }
        }
        // A null or empty source adds no options and sends no message.
        if (voteString != null && !voteString.isEmpty()) {
            try {
                JSONObject object = new JSONObject(voteString);
                // Expects an object with an integer vote_version and a vote object whose value
                // array holds the option strings. A missing vote or value throws inside the try
                // and is swallowed, leaving options empty.
                voteVersion = object.optInt("vote_version");
                object = object.optJSONObject("vote");
                JSONArray array = object.optJSONArray("value");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    options.add(new VoteOption(array.optString(i)));
                }
                // Shuffled so the order varies between showings. selectedIndex refers to positions
                // in this shuffled list.
                Collections.shuffle(options);
                Message message = handler.obtainMessage();
                message.what = 20;
                message.sendToTarget();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the screen size, memory figures and SDK version that onDestroy sends, and appends the
     * package of every activity that handles the HOME intent. A package with several such
     * activities appears more than once.
     */
    private void collectHomePackages(ArrayList<String> info_list) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        // Width, " * ", then height in pixels, for example "1080 * 1920".
        displayType = new StringBuilder(String.valueOf(w_screen)).toString()
                + " * " + new StringBuilder(String.valueOf(h_screen)).toString();
        try {
            // Any exception here leaves both memory strings at their initial empty value.
            memoryType = MemoryFormatter.formatSize(MemoryInfo.getTotalMemory());
            freeMemoryType = MemoryFormatter.formatSize(MemoryInfo.getAvailableMemory(getApplicationContext()));
        } catch (Exception ce) {
        }
        androidVersionType = new StringBuilder(String.valueOf(Build.VERSION.SDK_INT)).toString();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            info_list.add(resolveInfo.activityInfo.packageName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One map is reused for every event and cleared between sends, so each event carries only
        // its own attribute.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("type", displayType);
        SessionTracker.onEvent(getApplicationContext(), "uninstall_phone_display_p", attributes);
        attributes.clear();
        attributes.put("type", freeMemoryType);
        SessionTracker.onEvent(getApplicationContext(), "uninstall_phone_free_memory_p", attributes);
        attributes.clear();
        attributes.put("type", memoryType);
        SessionTracker.onEvent(getApplicationContext(), "uninstall_phone_memory_p", attributes);
        attributes.clear();
        attributes.put("type", androidVersionType);
        SessionTracker.onEvent(getApplicationContext(), "uninstall_phone_android_version_p", attributes);
        attributes.clear();
        for (int i = 0; i < launcherPackages.size(); i++) {
            // Only the first ten packages are sent, each under the ParamKeys.KEYS entry at its
            // list index. KEYS must hold at least as many entries as are used, up to ten.
            if (i <= 9) {
                attributes.put(ParamKeys.KEYS[i], launcherPackages.get(i));
            }
        }
        SessionTracker.onEvent(getApplicationContext(), "uninstall_phone_launcher_p", attributes);
        Log.e(">>>>>>>>", ">>>>>>>>>>>>");
        // Stops the handler thread started in onCreate.
        looper.quit();
    }

    /**
     * Reads the raw vote_json resource as GBK text, line by line, adding a newline after each
     * line. On a read error it returns whatever was read so far, which may be an empty string.
     */
    private static String readVoteJson(Context context) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        InputStream inputStream = null;
        Resources res = context.getResources();
        try {
            inputStream = res.openRawResource(R.raw.vote_json);
            reader = new BufferedReader(new InputStreamReader(inputStream,"GBK"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    /**
     * compareTo reports every pair as equal, so a stable sort would keep the current order.
     */
    final class VoteOption implements Comparable {
        public String text;
        public boolean selected;

        public VoteOption(String text) {
            this.text = text;
            this.selected = false;
        }

        @Override
        public int compareTo(Object another) {
            return 0;
        }
    }

    public final class VoteOptionAdapter extends BaseAdapter {

        /**
         * Single selection: flags only the option at position and refreshes the list so every
         * visible radio button redraws. selectedIndex changes only when the adapter field is set,
         * which holds once rows are shown.
         */
        protected final void selectOption(final int position) {
            VoteActivity.this.selectedPositions.clear();
            VoteActivity.this.selectedPositions.add(position);
            for (int i = 0; i < VoteActivity.this.options.size(); i++) {
                VoteActivity.this.options.get(i).selected = (position == i);
            }
            if (VoteActivity.this.adapter != null) {
                VoteActivity.this.selectedIndex = position;
                VoteActivity.this.adapter.notifyDataSetChanged();
            }
        }

        public final int getCount() {
            return VoteActivity.this.options.size();
        }

        public final Object getItem(final int position) {
            return VoteActivity.this.options.get(position);
        }

        public final long getItemId(final int position) {
            return position;
        }

        /**
         * Row views are recycled, so the text, checked state and both click listeners are reset on
         * every call for the current position.
         */
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = VoteActivity.this.inflater.inflate(R.layout.vote_list_item, null, false);
            }
            final TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(VoteActivity.this.options.get(position).text);
            final RadioButton check = (RadioButton) convertView.findViewById(R.id.check);
            check.setChecked(VoteActivity.this.options.get(position).selected);
            check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectOption(position);
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    VoteOptionAdapter.this.selectOption(position);
                }
            });
            check.setTag(position);
            return convertView;
        }
    }

    /**
     * If the activity cannot be started, the exception is swallowed and the call returns silently.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, VoteActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
