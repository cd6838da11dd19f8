/*
 * Welcome screen for first run: builds a sentence with two tappable links that open HelpActivity,
 * animates the logo once the view is attached, then slides in the title, summary and go button.
 * Tapping go hides this view, shows the view given to setNextView and records that the welcome is
 * done. onFinishInflate must run before onAttachedToWindow, because attaching starts the animation
 * that inflation builds, so this view is meant to be inflated from XML.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.HelpActivity;

import android.content.Intent;

/**
 * 显示Launcher欢迎页面
 */
public class LauncherLoadingTermsView extends RelativeLayout {

    private View logoView;
    View goButton;
    TextView titleView;
    private TextView detailView;
    TextView summaryView;

    View nextView;//关联的界面显示

    private AnimationSet entryAnimation;

    public LauncherLoadingTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        logoView = findViewById(R.id.terms_logo);
        goButton = findViewById(R.id.terms_go);
        titleView = (TextView) findViewById(R.id.terms_title);
        detailView = (TextView) findViewById(R.id.terms_detail);
        summaryView = (TextView) findViewById(R.id.terms_summary);

        // nextView stays null if setNextView was never called, so the click still hides this view
        // and saves the flag without showing anything else.
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherLoadingTermsView.this.setVisibility(View.GONE);
                if (nextView != null) {
                    nextView.setVisibility(View.VISIBLE);
                }
                SettingPrefs.setFirstRunWelcomeDone(getContext());
            }
        });

        String strTerms = "By continuing you accept our Terms of Service and Privacy Policy";
        SpannableStringBuilder detail = new SpannableStringBuilder(strTerms);

        String subTerms = "Terms of Service";
        // indexOf finds the first "Terms" at index 29, so the span covers 29 to 45, exactly "Terms
        // of Service"; if the sentence no longer contains the word, indexOf gives -1 and setSpan
        // throws.
        int start = strTerms.indexOf("Terms");
        int end = start + subTerms.length();
        // Clickable, colour and underline spans share one range, so the link text is both tappable
        // and styled.
        detail.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent termsIntent = new Intent(getContext(), HelpActivity.class);
                termsIntent.putExtra("show_or_hide_title", 101);
                termsIntent.putExtra("switch_webview_select", 205);
                getContext().startActivity(termsIntent);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The ARGB value is white at half alpha.
        detail.setSpan(new ForegroundColorSpan(0x80ffffff), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detail.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String subPrivacy = "Privacy Policy";
        // start and end are reused: "Privacy" is at 50 and end becomes 64, the length of the
        // sentence.
        start = strTerms.indexOf("Privacy");
        end = start + subPrivacy.length();
        detail.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent privacyIntent = new Intent(getContext(), HelpActivity.class);
                privacyIntent.putExtra("show_or_hide_title", 101);
                privacyIntent.putExtra("switch_webview_select", 206);
                getContext().startActivity(privacyIntent);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detail.setSpan(new ForegroundColorSpan(0x80ffffff), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        detail.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        detailView.setMovementMethod(LinkMovementMethod.getInstance());//使TextView的超链接生效
        detailView.setText(detail);

        // false lets each child animation keep its own interpolator.
        entryAnimation = new AnimationSet(false);
        // Slides in from the left over one second; fill-after keeps the views at their final
        // position afterwards.
        final Animation inAnimation = AnimationUtils.makeInAnimation(getContext(), true);
        inAnimation.setDuration(1000);
        inAnimation.setFillAfter(true);

        //定制欢迎页logo缩小动画效果
        Animation singleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_and_toup);
        // When the logo animation finishes, the same slide-in instance is started on all three
        // views, so they move together.
        singleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                titleView.startAnimation(inAnimation);
                summaryView.startAnimation(inAnimation);
                goButton.startAnimation(inAnimation);
            }
        });
        // The logo animation waits 1.5 seconds after the view is attached before it starts.
        singleAnimation.setStartOffset(1500);
        entryAnimation.addAnimation(singleAnimation);

        entryAnimation.setFillAfter(true);
    }

    /**
     * next must not be null. It stays hidden until the go button is tapped.
     */
    public final void setNextView(View next) {
        nextView = next;
        // A null argument throws here after nextView has already been assigned.
        next.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // logoView and entryAnimation are set only in onFinishInflate.
        logoView.startAnimation(entryAnimation);
    }
}
