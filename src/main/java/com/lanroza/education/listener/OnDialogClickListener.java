/*
 * Callback pair for a dialog's confirm and cancel buttons.
 */
package com.lanroza.education.listener;

public interface OnDialogClickListener {
    void onDialogClick();

    void onDialogCancel();
}
