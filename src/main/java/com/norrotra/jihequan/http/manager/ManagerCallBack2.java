/*
 * The same no-op hooks as ManagerCallBack, except that onSuccess also receives a second value.
 */
package com.norrotra.jihequan.http.manager;

public abstract class ManagerCallBack2<E, F> {
	public void onSuccess(E returnContent, F params) {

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
