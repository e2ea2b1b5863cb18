/*
 * Callback receiving an ObservableScrollView with its new and previous scroll offsets.
 */
package com.google.vfmoney.interfaces;

import com.google.vfmoney.view.ObservableScrollView;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
