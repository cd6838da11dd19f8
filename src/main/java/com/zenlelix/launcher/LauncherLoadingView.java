/*
 * Loading overlay that inflates its own layout from either constructor, hides the loading text
 * and, when isFirstAction reports false, swaps in a boosting message at 17 sp. hide ends any
 * animators that are set and hides the logo and the whole view; dismiss calls hide and then
 * cancels the exit animation if one exists.
 */
package com.zenlelix.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;

public class LauncherLoadingView extends RelativeLayout {

    private ImageView logoView;
    private TextView loadingText;
    private TextView detailText;

    private ObjectAnimator logoAnimator;

    private ObjectAnimator textAnimator;
    private AnimatorSet animatorSet;
    private AnimationSet exitAnimation;

    public LauncherLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LauncherLoadingView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to this view, which lets the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.apps_customize_progressbar, this);
        logoView = (ImageView) findViewById(R.id.imageView_loading_logo);
        loadingText = (TextView) findViewById(R.id.textView_loading_text);
        loadingText.setVisibility(View.GONE);
        detailText = (TextView) findViewById(R.id.textView_loading_detail);

        if (!SettingPrefs.isFirstAction("isAppFirstRun", getContext())) {
            detailText.setText(getResources().getString(R.string.start_words_Boosting));
            detailText.setTextSize(17.0F);
        }
    }

    /**
     * 隐藏处理加载动画，隐藏了logo图标
     */
    public final void hide() {
        // end() moves each animator to its final values before the views are hidden; the null
        // checks skip animators that are not set.
        if (logoAnimator != null) logoAnimator.end();
        if (textAnimator != null) textAnimator.end();
        if (animatorSet != null) animatorSet.end();
        logoView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * 退出处理加载管理界面
     */
    public final void dismiss() {
        // Because dismiss always calls hide first, it works whether or not hide already ran;
        // calling it again only sets GONE again.
        hide();

        if (exitAnimation != null) {
            exitAnimation.cancel();
        }
    }

}
