/*
 * Stand-in for the afinal library's HTTP callback base (AjaxCallBack), names shortened as the
 * player calls them: a(T) receives the result, a(Throwable, int, String) a failure. Both are called
 * on the main thread by net.tsz.afinal.h; subclasses override them and call through super.
 */
package net.tsz.afinal.e;

public class a_2<T> {

    /** Result: the response body (String) or the downloaded File. */
    public void a(T result) {
    }

    /** Failure: the error, the HTTP status (0 when there was none) and a message. */
    public void a(Throwable error, int errorCode, String message) {
    }
}
