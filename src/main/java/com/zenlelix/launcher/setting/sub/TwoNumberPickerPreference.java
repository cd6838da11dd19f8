/*
 * Lets the user pick a pair of integers, each from its own range, in a dialog with two number
 * pickers, and stores the pair as one string such as "4 x 5". The constructor reads both ranges,
 * an optional default pair and the two titles from XML attributes. onBindDialogView loads the
 * current pair into the pickers, and onDialogClosed reads them back on a positive result. Every
 * path that changes the pair (dialog, initial value or restored state) ends in setValues, which
 * clamps, persists and updates the summary. parseValues turns the stored string back into numbers.
 */
package com.zenlelix.launcher.setting.sub;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenlelix.launcher.R;

public class TwoNumberPickerPreference extends DialogPreference{
	/**
	 * Inclusive bounds for each picker, taken from elements 0 and 1 of the range arrays.
	 */
	private int firstMin, firstMax, secondMin, secondMax;
	private int defaultFirst, defaultSecond;

	private String firstTitle, secondTitle;
	private TextView firstTitleView, secondTitleView;
	private NumberPicker firstPicker, secondPicker;

	/**
	 * The current pair, already clamped; setValues keeps it in step with the persisted string.
	 */
	private int firstValue, secondValue;

	public TwoNumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.two_number_picker_preference_layout);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoNumberPickerPreference, 0, 0);
		// Each range attribute must name an integer array whose first element is the minimum and
		// second the maximum, e.g. {1, 10}.
		int id1 = a.getResourceId(R.styleable.TwoNumberPickerPreference_pickerFirstRange, 0);
		int[] range1 = a.getResources().getIntArray(id1);
		firstMin = range1[0];
		firstMax = range1[1];

		int id2 = a.getResourceId(R.styleable.TwoNumberPickerPreference_pickerSecondRange, 0);
		int[] range2 = a.getResources().getIntArray(id2);
		secondMin = range2[0];
		secondMax = range2[1];

		// Without a pickerDefault attribute the default pair falls back to the two minimums, so
		// ranges 2..8 and 3..9 give "2 x 3".
		int idDefault = a.getResourceId(R.styleable.TwoNumberPickerPreference_pickerDefault, -1);
		if(idDefault != -1) {
			int[] defaultValue = a.getResources().getIntArray(idDefault);
			defaultFirst = defaultValue[0];
			defaultSecond = defaultValue[1];

		} else {
			defaultFirst = firstMin;
			defaultSecond = secondMin;
		}

		firstTitle = a.getString(R.styleable.TwoNumberPickerPreference_pickerFirstTitle);
		secondTitle = a.getString(R.styleable.TwoNumberPickerPreference_pickerSecondTitle);

		a.recycle();
	}

	/**
	 * The " x " separator here is what parseValues searches for, so both must change together.
	 */
	private static String formatValues(int value1, int value2) {

		return value1 + " x " + value2;
	}

	// called to update internal values (after dialog is closed or value restored)
	private void setValues(int value1, int value2) {
		// Out-of-range values are clamped to the nearest bound: with a range of 2..6, 9 becomes 6
		// and 0 becomes 2.
		if(value1 < firstMin) {
			value1 = firstMin;
		} else if(value1 > firstMax) {
			value1 = firstMax;
		}

		if(value2 < secondMin) {
			value2 = secondMin;
		} else if(value2 > secondMax) {
			value2 = secondMax;
		}

		firstValue = value1;
		secondValue = value2;
		final String targetString = formatValues(firstValue, secondValue);
		persistString(targetString); // this will update the preferences data
		setSummary(targetString); // updates the summary field which shows the user what was previously picked
	}

	@Override
	protected void onBindDialogView(View view) {
		// gets called right before dialog is shown

		super.onBindDialogView(view);

		// Bounds are set before setValue so that the stored value already lies inside the picker's
		// range when it is applied.
		firstPicker = (NumberPicker) view.findViewById(R.id.picker1);
		firstPicker.setWrapSelectorWheel(true);
		firstPicker.setMinValue(firstMin);
		firstPicker.setMaxValue(firstMax);
		firstPicker.setValue(firstValue);

		secondPicker = (NumberPicker) view.findViewById(R.id.picker2);
		secondPicker.setWrapSelectorWheel(true);
		secondPicker.setMinValue(secondMin);
		secondPicker.setMaxValue(secondMax);
		secondPicker.setValue(secondValue);

		firstTitleView = (TextView)view.findViewById(R.id.title1);
		firstTitleView.setText(firstTitle);

		secondTitleView = (TextView)view.findViewById(R.id.title2);
		secondTitleView.setText(secondTitle);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// gets called when dialog is dismissed

		super.onDialogClosed(positiveResult);

		// Only a positive result counts. The listener sees the raw picker values as an int[] and
		// can veto the change by returning false.
		if(positiveResult) {
			final int value1 = firstPicker.getValue();
			final int value2 = secondPicker.getValue();
			final int[] values = { value1, value2 };
			if (callChangeListener(values)) {
				setValues(value1, value2);
			}
		}
	}

	/**
	 * Ignores the attribute at index and returns the pair read in the constructor, already
	 * formatted.
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// gets called to find the default value

		// a is the typed array used to create this preference
		return formatValues(defaultFirst, defaultSecond);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		final String defaultFormatted = formatValues(defaultFirst, defaultSecond);

		// When restoring, a missing persisted string falls back to the formatted default. Either
		// way the text is parsed and passed through setValues, which also persists it.
		if(restoreValue) {
			// something already probably exists in the preferences data
			final String persisted = getPersistedString(defaultFormatted);
			parseValues(persisted);
		} else {
			parseValues(defaultFormatted);
		}
	}

	/**
	 * Splits at the first " x ": for "4 x 5" the index is 1, so the first number is "4" and the
	 * text from index 4 on is "5".
	 */
	private void parseValues(String persisted) {
		final int i = persisted.indexOf(" x ");
		int[] values;
		if(i == -1) {
			values = null;
		} else {
			int value1 = Integer.parseInt(persisted.substring(0, i));
			int value2 = Integer.parseInt(persisted.substring(i + 3));
			values = new int[] { value1, value2 };
		}
		setValues(values[0], values[1]);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();

		// A persistent preference is reloaded from shared preferences, so the pair goes into the
		// saved state only when it is not persisted.
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		} else {
			// create instance of custom BaseSavedState
			final SavedState myState = new SavedState(superState);
			// set the state's value with the class member that holds current setting value
			myState.pickedValue = formatValues(firstValue, secondValue);
			return myState;
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The exact class check sends any other state type, subclasses included, to the superclass
		// unchanged.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
		} else {
			// cast state to custom BaseSavedState and pass to superclass
			SavedState myState = (SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());
			// Superclass state is restored first, then the saved pair is parsed back through
			// setValues.
			parseValues(myState.pickedValue);
		}
	}

	/**
	 * Carries the formatted pair across instance-state saves for non-persistent preferences.
	 */
	private static class SavedState extends BaseSavedState {
		String pickedValue;

		public SavedState(Parcel source) {
			super(source);
			// Get the saved preference value
			pickedValue = source.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The string is written after the superclass data, matching the read order in the
			// Parcel constructor.
			super.writeToParcel(dest, flags);
			dest.writeString(pickedValue);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * The framework uses this creator to rebuild SavedState from a Parcel.
		 */
		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR =
				new Parcelable.Creator<SavedState>() {
					public SavedState createFromParcel(Parcel in) {
						return new SavedState(in);
					}

					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				};

	}

}
