/*
 * Dialog fragment that shows a list of choices and a cancel button, built and shown through
 * Builder. The builder writes straight into the fragment's fields before show(). The listener
 * hears the index of a tapped choice, then hears at each dismiss whether it was a cancel.
 * cancelled starts true and only a tap on a choice sets it false. So the cancel button, a back
 * press and an outside touch all report a cancel.
 */
package com.ys.yssyxxg.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A sheet of choices with a cancel button. The listener hears the chosen index, then the dismiss
 * (isCancel true when no choice was made).
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    private String cancelButtonTitle;
    private String[] otherButtonTitles;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * True until a choice is tapped; onDismiss reports it.
     */
    private boolean cancelled = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setItems(otherButtonTitles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the listener runs, so the dismiss that follows the tap
                        // reports isCancel false.
                        cancelled = false;
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, which);
                        }
                    }
                })
                .setNegativeButton(cancelButtonTitle, null)
                .create();
        // Decides whether a touch outside closes the sheet; such a close counts as a cancel.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismiss runs on each close of the dialog, whatever closed it, so the listener hears
        // every dismiss.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            // Adds the sheet to the given fragment manager under the tag "actionSheet" and returns
            // it.
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
