/*
 * Dialog click listener whose handler ignores both the dialog and the index of the pressed button.
 */
package com.fenlebex.reallocker;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Intentionally does nothing.
	}
}
