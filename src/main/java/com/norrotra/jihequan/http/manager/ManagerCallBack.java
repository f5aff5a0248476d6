/*
 * No-op default hooks for a request's outcome; subclasses override only what they need.
 */
package com.norrotra.jihequan.http.manager;

public abstract class ManagerCallBack<E> {
	public void onSuccess(E returnContent) {

	}

	public void onFailure(int code, String msg) {

	}

	public void onProgress(int progress) {

	}

	public void onStart() {

	}

	public void onFinish() {

	}
}
