/*
 * Stand-in for the afinal library's HTTP callback base (AjaxCallBack): onSuccess(T) receives the
 * result, onFailure(Throwable, int, String) a failure. Both are called on the main thread by
 * net.tsz.afinal.FinalHttp; subclasses override them and call through super.
 */
package net.tsz.afinal.http;

/**
 * Lacks afinal's onStart and onLoading progress hooks, so only success and failure are ever
 * called.
 */
public class AjaxCallBack<T> {

    /** Result: the response body (String) or the downloaded File. */
    public void onSuccess(T result) {
    }

    /** Failure: the error, the HTTP status (0 when there was none) and a message. */
    public void onFailure(Throwable error, int errorCode, String message) {
    }
}
