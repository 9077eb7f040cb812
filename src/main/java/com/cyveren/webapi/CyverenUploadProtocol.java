/*
 * Builds a multipart/form-data POST body from signed form fields and local files. The constructor
 * records a creation time, and getCacheKey mixes it into the key. onCallbackWrite signs the
 * parameters and writes each one as a text part. It then streams every file as its own part and
 * ends with the closing boundary. BOUNDARY, twoHyphens, end and files come from UploadPicProtocol.
 */
package com.cyveren.webapi;

import android.content.Context;

import com.cyveren.lib.analytics.ErrorLog;
import com.cyveren.lib.net.FormFile;
import com.cyveren.lib.net.Param;
import com.cyveren.lib.net.UploadPicProtocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CyverenUploadProtocol extends UploadPicProtocol
{
    /**
     * Set once at construction; used only by getCacheKey.
     */
    private long timeStamp;

    public CyverenUploadProtocol(Context context, String url, Param param, Param header, List<FormFile> files,
            boolean focusUpdate, int cacheLevel)
    {
        super(context, url, param, header, files, focusUpdate, cacheLevel);
        timeStamp = System.currentTimeMillis();
    }

    protected void onCallbackStart()
    {
        super.onCallbackStart();
    }

    protected void onCallbackConnect()
    {
        super.onCallbackConnect();
    }

    protected String getCallbackRequestMethod()
    {
        return "POST";
    }

    public String getCacheKey()
    {
        Param p = new Param();
        p.append(getParam());
        p.remove("sign_ran");
        p.remove("code");
        // Uploads with identical parameters created 5 ms apart get different keys, so one upload's
        // cached response is not reused for the other.
        p.append("timeStamp", timeStamp + "");
        return Tools.MD5encode(getUrl() + p.toAscString());
    }

    @Override
    protected void onException(Exception e)
    {
        // Unlike CyverenProtocol, no URLs are excluded from the upload in release builds.
        if (!Logger.DEBUG)
            ErrorLog.upload(context, getUrl() + "?" + getParam().toAscString(), e);
        super.onException(e);
    }

    @Override
    protected void onCallbackWrite(OutputStream os)
    {
        try
        {
            Param p = getParam();

            if (Logger.DEBUG)
                ProtocolHelper.signParam(getUrl().replace("devdouguo", "cyveren"), p);
            else
                ProtocolHelper.signParam(getUrl(), p);

            // 上传文本数据
            ArrayList<NameValuePair> list = p.toList();
            // Each text part is "--" + BOUNDARY, a CRLF, the Content-Disposition header, a blank
            // line and the raw value, followed by end. Values are not URL-encoded, and getBytes()
            // uses the platform charset.
            for (NameValuePair pair : list)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + pair.getName() + "\"" + "\r\n");
                sb.append("\r\n");
                sb.append(pair.getValue());
                os.write(sb.toString().getBytes());
                os.write(end.getBytes());
            }

            // With null files, only the text parts and the closing boundary are written.
            if (files != null)
            {
                for (FormFile file : files)
                {
                    // 构建文件格式开始头

                    StringBuilder sb = new StringBuilder();
                    sb.append(twoHyphens + BOUNDARY + end);
                    sb.append("Content-Disposition: form-data;" + "name=\"" + file.getFormname() + "\";" + "filename=\""
                            + file.getFilname() + "\"" + end);
                    sb.append("Content-Type:" + file.getContentType() + end + end);

                    os.write(sb.toString().getBytes());
                    int sum = 0, len = 0;
                    // getFilname serves both as the path opened here and as the filename sent in
                    // the header above.
                    FileInputStream fis = new FileInputStream(file.getFilname());
                    try
                    {
                        // The file is copied in 2048-byte chunks; a 5000-byte file reads 2048,
                        // 2048 and 904 bytes, so sum is 5000 and the log shows 4.8828125 kb.
                        byte[] b = new byte[2048];
                        len = fis.read(b);
                        while (len != -1)
                        {
                            sum += len;
                            os.write(b, 0, len);
                            len = fis.read(b);
                        }
                    } finally
                    {
                        // Closing in finally releases the file even when a write to os throws.
                        fis.close();
                    }
                    Logger.e("上传图片：" + sum / 1024f + " kb");
                    os.write(end.getBytes());
                }
            }
            // The "--" suffix after the boundary marks the end of the whole multipart body.
            byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();// 数据结束标志

            os.write(end_data);
        } catch (IOException e)
        {
            // A part that can't be read or written ends the request with this error, and the
            // unfinished body is not sent.
            e.printStackTrace();
            onCallbackException(e);
        }
    }

}
