/*
 * Two-method listener through which the dialogs in this package report taps.
 */
package com.norrotra.jihequan.widget.dialog;

public interface DialogButtonClickCallBack<T> {
	void onNegativeClick(T t);

	void onPositiveClick(T t);
}
