/*
 * A callback that receives the action id that a retry tap should repeat.
 */
package com.eltero.imp;

public interface OnRetryListener {
	void onRetry(int actionId);
}
