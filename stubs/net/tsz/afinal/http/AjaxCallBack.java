package net.tsz.afinal.http;

/**
 * Stands in for the afinal library's AjaxCallBack (net.tsz.afinal.http), which no package registry
 * serves: the callbacks FinalHttp calls. Each does nothing unless overridden.
 */
public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
