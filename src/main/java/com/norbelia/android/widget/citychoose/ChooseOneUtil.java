/*
 * Shows a single-choice dialog with the entry equal to selected already checked. The first tap
 * dismisses it and passes that entry and its 1-based position to the callback.
 */
package com.norbelia.android.widget.citychoose;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 单选对话框：selected 对应的项预先选中；点中一项即关闭，并把名称和从 1 开始的序号交给 ChooseOneInterface.sure。
 */
public class ChooseOneUtil {

	public AlertDialog createDialog(Context context, final String[] items, String selected, final ChooseOneInterface chooseOneInterface) {
		// Stays -1, so nothing is checked, when selected is null or matches no item. If there are
		// duplicates, the last match is checked, because the loop never stops early.
		int checked = -1;
		for (int i = 0; i < items.length; i++) {
			if (selected != null && selected.equals(items[i])) {
				checked = i;
			}
		}
		return new AlertDialog.Builder(context).setTitle("请选择")
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						chooseOneInterface.sure(items[which], which + 1);
					}
				}).show();
	}
}
