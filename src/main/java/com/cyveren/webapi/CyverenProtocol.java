/*
 * Sends each request as a POST whose body is the request parameters, signed and then URL-encoded,
 * and caches responses under an MD5 of the URL plus the parameters with the volatile ones removed.
 * The base Protocol drives the callbacks. getCallbackRequestMethod picks POST, and onCallbackWrite
 * takes its body from getCallbackPostParam, which signs and encodes the parameters. Write and
 * build failures go to onCallbackException. onException may upload the error before handing it to
 * the base class.
 */
package com.cyveren.webapi;

import android.content.Context;

import com.cyveren.lib.analytics.ErrorLog;
import com.cyveren.lib.net.Param;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CyverenProtocol extends Protocol
{

    public CyverenProtocol(Context context, String url, Param param, Param header, boolean focusUpdate, int cacheLevel) {
        super(context, url, param, header, focusUpdate, cacheLevel);
    }

    @Override
    public String getCacheKey()
    {
        // Build a separate Param so that the removals below act on it rather than on the object
        // getParam returns.
        Param p = new Param();
        p.append(getParam());
        // Removing sign_ran and code means two requests that differ only in these values share one
        // cache key.
        p.remove("sign_ran");
        p.remove("code");
        return Tools.MD5encode(getUrl() + p.toAscString());
    }

    @Override
    protected String getCallbackRequestMethod()
    {
        return "POST";
    }

    @Override
    protected void onCallbackWrite(OutputStream os)
    {
        byte[] data = getCallbackPostParam();

        try
        {
            os.write(data);
        } catch (IOException e)
        {
            e.printStackTrace();
            onCallbackException(e);
        }
    }

    protected void onCallbackStart()
    {
        super.onCallbackStart();
    }

    protected void onCallbackConnect()
    {
        super.onCallbackConnect();
    }

    protected void onCallbackRecieve(byte[] buffer)
    {
        super.onCallbackRecieve(buffer);
    }

    protected byte[] getCallbackPostParam()
    {
        try
        {
            // signParam receives the request's own Param, so whatever it changes there also
            // appears in the body built below.
            Param p = getParam();

            // In debug builds the signature is computed over the URL with "devdouguo" replaced by
            // "cyveren".
            if (Logger.DEBUG)
                ProtocolHelper.signParam(getUrl().replace("devdouguo", "cyveren"), p);
            else
                ProtocolHelper.signParam(getUrl(), p);

            // Only values are encoded, not keys, with the one-argument URLEncoder.encode; for
            // example "a b&c" becomes "a+b%26c".
            Param newParam = new Param();
            ArrayList<NameValuePair> list = p.toList();
            for (int i = 0; i < list.size(); i++)
            {
                String v = list.get(i).getValue();
                String k = list.get(i).getName();
                newParam.append(k, URLEncoder.encode(v));
            }
            Logger.w("POST Param: " + newParam.toString());
            return newParam.toString().getBytes("utf-8");
        } catch (Exception e)
        {
            Logger.w(e);
            // On any failure the error is reported here and null is returned to the caller.
            onCallbackException(new IllegalArgumentException("Get post param error !"));
        }
        return null;
    }

    @Override
    protected void onException(Exception e)
    {
        // Release builds upload the URL with its parameters, except for URLs containing one of the
        // four listed paths; debug builds never upload.
        if (!Logger.DEBUG && !getUrl().contains("/user/unreadmsg") && !getUrl().contains("app/broadcast") && !getUrl().contains("/app/log") && !getUrl().contains("/app/push")) //日志和上报不上传了。
            ErrorLog.upload(context, getUrl() + "?" + getParam().toAscString(), e);
        super.onException(e);
    }
}
