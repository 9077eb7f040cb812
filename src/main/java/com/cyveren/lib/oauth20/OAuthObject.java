/*
 * Base class for an OAuth 2.0 login flow: subclasses supply the authorize parameters and token
 * storage, while this class builds the authorize URL, starts either single sign-on or a web-view
 * activity, and checks stored sessions. setAuthorize must run before startAuth, because startAuth
 * puts getAuthorizeUrl and getRedirectUrl into the launch intent. The result comes back to the
 * activity under getRequestCode and is passed to onAuthorizeCallBack, which this class leaves
 * returning false. isSessionKeyValid needs restoreToken to load accessToken before it reads it.
 */
package com.cyveren.lib.oauth20;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyveren.lib.net.Param;
import com.cyveren.lib.util.Logger;

public abstract class OAuthObject {

    protected Runnable authorizeCallback;
    protected String requestToken;
    protected String accessTokenUrl;
    protected String authorizeUrl;
    protected AccessToken accessToken;
    protected boolean isSSOConnected;
    protected Activity activity;
    protected String redirectUrl;
    protected int channel;
    protected String consumerKey;
    protected String consumerSecret;
    protected int errorCode;
    protected String errorMessage;

    public OAuthObject(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public void setAuthorize(String regUrl, String redirect_url) {
        this.redirectUrl = redirect_url;
        // The URL is the base, a '?', then the subclass's parameters encoded by Utils.encodeUrl,
        // so getAuthorizeParam must already work when this is called.
        this.authorizeUrl = regUrl + "?" + Utils.encodeUrl(getAuthorizeParam());
    }

    public void startAuth(Activity act, Class<? extends OAuthWebViewActivity> responseClass, Runnable run) {
        activity = act;
        // trySSO returns false here, so the web-view path always runs unless a subclass overrides
        // it.
        isSSOConnected = trySSO(activity);

        if (!isSSOConnected) {
            Intent intent = new Intent(act, responseClass);
            intent.putExtra("authorize_url_key", getAuthorizeUrl());
            intent.putExtra("redirect_url_key", getRedirectUrl());
            // The request code comes from the class name, so the result can be matched back to
            // this kind of object.
            act.startActivityForResult(intent, getRequestCode());
        }
        // This is null when the two-argument overload is used; runAuthorizeCallbackTask then does
        // nothing.
        authorizeCallback = run;
    }

    public void startAuth(Activity act, Class<? extends OAuthWebViewActivity> responseClass) {
        startAuth(act, responseClass, null);
    }


    public void runAuthorizeCallbackTask() {
        if (authorizeCallback != null) {
            // The callback runs on a new thread, not the UI thread, so it must not touch views
            // directly.
            new Thread(authorizeCallback).start();
        }
    }

    public boolean trySSO(Activity act) {
        return false;
    }

    public boolean onAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void request(Context ctx, String reqUrl, Param params) {

    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getAccessToken() {
        return accessToken == null ? null : accessToken.getToken();
    }

    /**
     * Returns whether the restored session is still valid; an invalid session is cleared.
     *
     * @param context
     * @return boolean - the session is valid
     */
    public boolean isSessionKeyValid(Context context) {
        // If restoreToken leaves accessToken null, the method returns false without clearing
        // anything.
        restoreToken(context);
        if (accessToken == null) {
            return false;
        } else {
            boolean isSessionValid = accessToken.isSessionValid();
            if (!isSessionValid) {
                clearSession(context);
            }
            return isSessionValid;
        }
    }

    public abstract void restoreToken(Context context);

    public abstract void saveToken(Context context);

    public abstract void clearSession(Context context);

    /**
     * get authorize param
     *
     * @return Param
     */
    protected abstract Param getAuthorizeParam();

    /**
     * Derives the activity request code from the class name.
     *
     * @return int
     */
    public int getRequestCode() {
        // The unsigned shift clears the sign bit, so the code is never negative. The modulo keeps
        // it below 65500. For example, a hash of -2 becomes 2147483647 and then 647.
        int requestCode = (getClass().getName().hashCode()) >>> 1;
        requestCode = requestCode % 65500;
        Logger.e("requestCode : " + requestCode);
        return requestCode;
    }

    /**
     * Returns whether a secondary authorization is needed when the session key expires.
     *
     * @return boolean  - is Need SecondaryAuthorize
     */
    public boolean needSecondaryAuthorize() {
        return false;
    }

    /**
     * Called for a secondary authorization when the session key has expired.
     *
     * @param context
     */
    public void onSecondaryAuthorize(Context context) {

    }
}
