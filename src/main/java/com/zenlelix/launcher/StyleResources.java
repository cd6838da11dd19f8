package com.zenlelix.launcher;

/**
 * Attribute sets read with obtainStyledAttributes at fixed indices. The ids of each set ascend in
 * the order listed (res/values/public.xml pins them).
 */
public final class StyleResources {
    public static final class PickerStyleable {
        public static final int[] Favorite = {R.attr.className, R.attr.packageName, R.attr.container, R.attr.screen,
                R.attr.x, R.attr.y, R.attr.spanX, R.attr.spanY, R.attr.icon, R.attr.title, R.attr.uri, R.attr.country,
                R.attr.appWidgetId};
        public static final int[] Include = {R.attr.workspace};
        public static final int[] Extra = {R.attr.key, R.attr.value};
        /** TwoNumberPickerPreference: first range, second range, first title, second title, default pair. */
        public static final int[] TWO_NUMBER_PICKER = {R.attr.pickerFirstRange, R.attr.pickerSecondRange,
                R.attr.pickerFirstTitle, R.attr.pickerSecondTitle, R.attr.pickerDefault};
    }
}
