/*
 * Receives both buttons of a NoticeDialogFragment, which passes itself so the host can read its
 * tag.
 */
package com.fenlebex.reallocker;

/**
 * Implemented by activities that show a NoticeDialogFragment; the dialog's tag tells them apart.
 */
public interface NoticeDialogListener {
	void onPositiveClick(NoticeDialogFragment dialog);

	void onNegativeClick(NoticeDialogFragment dialog);
}
