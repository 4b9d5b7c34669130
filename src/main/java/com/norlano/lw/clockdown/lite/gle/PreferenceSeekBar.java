/*
 * A dialog preference that edits one integer with a seek bar, optionally showing the value as a
 * percent or as a color swatch from ColorTable. Limits and display flags come from XML attributes
 * in the constructor. The dialog view copies the persisted value into currentValue, seek bar moves
 * update it and the swatch, and only a positive close stores it.
 */
package com.norlano.lw.clockdown.lite.gle;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.reminder.ColorTable;

public class PreferenceSeekBar extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{

	public PreferenceSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		NS = "http://schemas.android.com/apk/res/com.norlano.lw.clockdown.lite.gle";
		minValue = attrs.getAttributeIntValue(NS, "minValue", 0);
		maxValue = attrs.getAttributeIntValue(NS, "maxValue", 100);
		displayColor = attrs.getAttributeBooleanValue(NS, "displayColor", true);
		displayPercent = attrs.getAttributeBooleanValue(NS, "displayPercent", true);
		summaryShortMode = attrs.getAttributeIntValue(NS, "summaryShort", 0);
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
	}
	
	@Override
	public CharSequence getTitle()
	{
		CharSequence title = super.getTitle();

		// The title is used as a format string, so "Size %d" with 40 stored gives "Size 40".
		return String.format(title.toString(), getPersistedInt(defaultValue));
	}

	@Override
	protected View onCreateDialogView()
	{
		currentValue = getPersistedInt(defaultValue);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_slider, null);
		
		if(displayColor)
			((TextView) view.findViewById(R.id.dialogMessage)).setVisibility(View.GONE);
		else
			((TextView) view.findViewById(R.id.dialogMessage)).setText(super.getDialogMessage());
		
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// The bar runs from 0 to max - min and is offset by minValue: with min 10, max 60 and
		// value 25, max is 50 and progress 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);

		currentValueText = (TextView) view.findViewById(R.id.current_value);
		if(!displayColor && displayPercent)
			currentValueText.setText(Integer.toString(currentValue)+"%");
		else
		currentValueText.setText(Integer.toString(currentValue));

		colorView = (ImageView) view.findViewById(R.id.color_view);
		if(!displayColor)
			colorView.setVisibility(View.GONE);
		else
			colorView.setBackgroundColor(ColorTable.colors[currentValue]);
		
		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		// A cancel leaves the persisted value untouched, and notifyChanged lets getTitle reformat
		// with the new value.
		if (positiveResult)
		{
			if (shouldPersist())
				persistInt(currentValue);

			notifyChanged();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch)
	{
		// This reverses the offset in onCreateDialogView: progress 15 with minValue 10 gives 25.
		currentValue = minValue + newValue;

		if(!displayColor && displayPercent)
			currentValueText.setText(Integer.toString(currentValue)+"%");
		else
		currentValueText.setText(Integer.toString(currentValue));

		if(displayColor)
			colorView.setBackgroundColor(ColorTable.colors[currentValue]);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{

	}
	
	private SeekBar seekBar;
	private TextView currentValueText;
	private ImageView colorView;
	private int currentValue;
	private final int minValue, maxValue, defaultValue;
	private final String NS;
	private final boolean displayColor, displayPercent;
	private static int summaryShortMode;
}
