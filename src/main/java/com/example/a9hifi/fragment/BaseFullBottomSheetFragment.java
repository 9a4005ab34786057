/*
 * Bottom sheet dialog fragment that opens at full screen height and fully expanded. In onStart,
 * once the dialog's views exist, it finds the Material design_bottom_sheet container, makes it
 * MATCH_PARENT tall and sets its behavior to expanded, so it doesn't stop at the peek height.
 */
package com.example.a9hifi.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 全屏高度、展开显示的底部弹出页
 */
public class BaseFullBottomSheetFragment extends BottomSheetDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        View sheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        // If the dialog layout has no such container, the lookup returns null and the default
        // sheet sizing stays.
        if (sheet != null) {
            sheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Only wraps dismiss, so callers can close the sheet without touching the DialogFragment API.
     */
    public void closeSheet() {
        dismiss();
    }
}
