package com.torvavio.custom;

/** The buttons of Utility.showConFirmationDialog. */
public interface CustomDialogListener {
    void onPositiveClick();

    void onNegetiveClick();
}
