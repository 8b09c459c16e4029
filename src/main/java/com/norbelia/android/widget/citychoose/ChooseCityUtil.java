/*
 * Builds a dialog of side-by-side NumberPickers, one per level. Changing a picker refills every
 * level after it from nested resource arrays. Level 0 reads the province array. Level 1 picks a
 * city array by province index. Level 2 picks a district array by province index, then city index.
 * Picker state lives in fields, so the confirm handler reads the pickers of the last dialog built.
 */
package com.norbelia.android.widget.citychoose;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.norbelia.android.R;

/**
 * 省、市、区三级选择对话框，数据来自 arrays_city.xml。oldCityArray 按级预选，
 * 点“确定”时把各级名称和下标交给 ChooseCityInterface.sure。
 */
public class ChooseCityUtil {

	/** 级数：这里三级，ChooseTwoCityUtil 只要省、市两级。 */
	protected int levels = 3;
	private Resources res;
	/**
	 * The array holds three pickers, so levels cannot go above 3.
	 */
	private final NumberPicker[] pickers = new NumberPicker[3];

	public AlertDialog createDialog(Context context, String[] oldCityArray, final ChooseCityInterface chooseCityInterface) {
		res = context.getResources();
		LinearLayout layout = new LinearLayout(context);
		for (int i = 0; i < levels; i++) {
			// Each listener refills from the level after its own picker. For the last picker, the
			// refill starts at levels and does nothing.
			final int next = i + 1;
			pickers[i] = new NumberPicker(context);
			// Blocks focus on the picker's text field, so values are scrolled rather than typed.
			pickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					refill(next, null);
				}
			});
			layout.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		refill(0, oldCityArray);
		return new AlertDialog.Builder(context).setTitle("选择城市").setView(layout)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] names = new String[levels];
						Integer[] ids = new Integer[levels];
						for (int l = 0; l < levels; l++) {
							ids[l] = pickers[l].getValue();
							// The ids are picker indexes into the arrays, not resource ids. Each
							// name is looked up from the displayed values at that index.
							names[l] = pickers[l].getDisplayedValues()[ids[l]];
						}
						chooseCityInterface.sure(names, ids);
					}
				}).show();
	}

	/** 从第 from 级起重填各级列表，old 中同名的项被选中，否则选第一项。 */
	private void refill(int from, String[] old) {
		for (int l = from; l < levels; l++) {
			// Levels are filled in order, so each level's array is chosen from pickers above it
			// that were already refilled in this same call.
			String[] values = l == 0 ? res.getStringArray(R.array.city_provinces)
					: res.getStringArray(l == 1 ? pick(R.array.city_cities, pickers[0].getValue())
							: pick(pick(R.array.city_districts, pickers[0].getValue()), pickers[1].getValue()));
			int selected = 0;
			// old is matched by name at the same level. If the name is missing from the new list,
			// or old is null or too short, the first item stays selected. If names repeat, the
			// last match wins.
			for (int i = 0; old != null && l < old.length && i < values.length; i++) {
				if (values[i].equals(old[l])) {
					selected = i;
				}
			}
			NumberPicker picker = pickers[l];
			// Displayed values are cleared before the range changes, so the old array never has to
			// cover the new range.
			picker.setDisplayedValues(null);
			picker.setMinValue(0);
			picker.setMaxValue(values.length - 1);
			picker.setDisplayedValues(values);
			picker.setValue(selected);
		}
	}

	private int pick(int arrayId, int index) {
		TypedArray a = res.obtainTypedArray(arrayId);
		// Falls back to 0 when the entry at index is not a resource reference.
		int id = a.getResourceId(index, 0);
		a.recycle();
		return id;
	}
}
