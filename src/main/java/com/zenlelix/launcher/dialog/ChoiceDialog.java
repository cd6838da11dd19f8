package com.zenlelix.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

/** A dialog that shows a list of choices and nothing else. */
public class ChoiceDialog extends Dialog {

    public ChoiceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Shows listView as the dialog's content; its layout params can be changed afterwards. */
    public void setListView(ListView listView) {
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
