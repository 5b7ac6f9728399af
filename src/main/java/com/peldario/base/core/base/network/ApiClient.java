/*
 * Performs blocking HTTP requests with Commons HttpClient: plain GETs returning text, GETs decoded
 * into a Bitmap, and a JSON POST path where getResponse serializes a request form with the shared
 * Gson, sends it through http_post and _post, and parses the reply into a caller-given type. Every
 * call builds a fresh client and method with 20-second timeouts and fixed headers. Transport
 * failures are retried for up to three attempts in total, with one-second pauses between them, and
 * the connection is released after each attempt. Failures surface as AppException: http for status
 * and protocol errors, network for I/O errors, and gson for parse errors. All methods block the
 * calling thread, including during the sleeps.
 */
package com.peldario.base.core.base.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.network.requestForm.RequestFormBase;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Http Client
 */
public class ApiClient
{
    public static final String ASC = "ascend";
    public static final String DESC = "descend";
    /**
     * Both timeouts are in milliseconds, so 20000 is 20 seconds to connect and 20 seconds of read
     * silence before the socket times out.
     */
    private final static int TIMEOUT_CONNECTION = 20000;
    private final static int TIMEOUT_SOCKET = 20000;
    /**
     * This is the total number of attempts, not extra retries: failures raise time to 1, then 2
     * (each followed by a pause and a retry), and the third failure raises time to 3, which ends
     * the loop with a throw.
     */
    private final static int RETRY_TIME = 3;
    public static final String UTF_8 = "UTF-8";
    public static final int ResponeSuccess = 1;

    /**
     * A new client is created per call, so cookies received by one request are never sent on the
     * next. The UTF-8 content charset is the default used when a request or response does not
     * declare its own.
     */
    private static HttpClient getHttpClient()
    {
        final HttpClient httpClient = new HttpClient();
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        // The library retry handler can replay a request inside executeMethod. This happens on top
        // of the outer attempt loop in each caller.
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
                new DefaultHttpMethodRetryHandler());
        httpClient.getHttpConnectionManager().getParams()
                .setConnectionTimeout(TIMEOUT_CONNECTION);
        httpClient.getHttpConnectionManager().getParams()
                .setSoTimeout(TIMEOUT_SOCKET);
        httpClient.getParams().setContentCharset(UTF_8);
        return httpClient;
    }

    private static GetMethod getHttpGet(String url)
    {
        final GetMethod httpGet = new GetMethod(url);
        httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
        // The fixed Host header replaces the host taken from the URL, so a URL pointing at another
        // server still carries this value.
        httpGet.setRequestHeader("Host", "api.learning-app.example");
        httpGet.setRequestHeader("Connection", "Keep-Alive");
        return httpGet;
    }

    private static PostMethod getHttpPost(String url)
    {
        final PostMethod httpPost = new PostMethod(url);
        httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpPost.setRequestHeader("Host", "api.learning-app.example");
        httpPost.setRequestHeader("Connection", "Keep-Alive");
        return httpPost;
    }

    /**
     * Returns the body of the first attempt that gets status 200. After three transport failures
     * it throws instead, so it never returns the initial empty string unless the server sends an
     * empty body.
     */
    public static String http_get(String url) throws AppException
    {
        Log.d("ApiClient", "get_url==> " + url);
        GetMethod httpGet = null;
        String responseBody = "";
        int time = 0;
        do
        {
            try
            {
                // The client and method are rebuilt on every attempt. The finally block releases
                // the connection after each attempt, whether it succeeded, is about to retry or is
                // about to throw.
                HttpClient httpClient = getHttpClient();
                httpGet = getHttpGet(url);
                int statusCode = httpClient.executeMethod(httpGet);
                // Only exactly 200 counts as success; any other code, such as 204 or 404, is
                // reported through AppException.http with that code.
                if (statusCode != HttpStatus.SC_OK)
                {
                    throw AppException.http(statusCode);
                }
                responseBody = httpGet.getResponseBodyAsString();
                break;
            } catch (HttpException e)
            {
                // HttpException is a subclass of IOException, so this clause must come before the
                // IOException one. Protocol failures map to AppException.http and plain I/O
                // failures map to AppException.network.
                time++;
                // With RETRY_TIME 3, the first and second failures sleep and continue, and
                // continue re-checks time < 3 before looping again.
                if (time < RETRY_TIME)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                        // Restoring the interrupt flag means any later Thread.sleep in this loop
                        // throws at once, so the remaining retries run without a pause.
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Fatal transport error
                e.printStackTrace();
                throw AppException.http(e);
            } catch (IOException e)
            {
                time++;
                if (time < RETRY_TIME)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Fatal transport error
                e.printStackTrace();
                throw AppException.network(e);
            } finally
            {
                // close release connection, close connection
                httpGet.releaseConnection();
                httpGet = null;
            }
        } while (time < RETRY_TIME);
        return responseBody;
    }

    /**
     * Sends postStr as the raw request body and prints it to standard output first. It uses the
     * same three-attempt retry and release rules as http_get.
     */
    private static String _post(String url, String postStr) throws AppException
    {
        System.out.println("postStr==> " + postStr);
        HttpClient httpClient = null;

        PostMethod httpPost = null;
        String responseBody = "";
        int time = 0;
        do
        {
            try
            {
                httpClient = getHttpClient();
                httpPost = getHttpPost(url);
                // String.getBytes() without an argument encodes with the platform default charset,
                // not the UTF-8 set on the client.
                RequestEntity requestEntity = new ByteArrayRequestEntity(postStr.getBytes());
                httpPost.setRequestEntity(requestEntity);
                int statusCode = httpClient.executeMethod(httpPost);
                if (statusCode != HttpStatus.SC_OK)
                {
                    throw AppException.http(statusCode);
                } else if (statusCode == HttpStatus.SC_OK)
                {
                    Cookie[] cookies = httpClient.getState().getCookies();
                    String tmpcookies = "";
                    for (Cookie ck : cookies)
                    {
                        tmpcookies += ck.toString() + ";";
                    }
                }
                responseBody = httpPost.getResponseBodyAsString();
                break;
            } catch (HttpException e)
            {
                time++;
                if (time < RETRY_TIME)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Fatal transport error
                e.printStackTrace();
                throw AppException.http(e);
            } catch (IOException e)
            {
                time++;
                if (time < RETRY_TIME)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Fatal transport error
                e.printStackTrace();
                throw AppException.network(e);
            } finally
            {
                // close release connection, close connection
                httpPost.releaseConnection();
                httpPost = null;
                httpClient = null;
            }
        } while (time < RETRY_TIME);

        return responseBody;
    }

    /**
     * Only delegates to _post; getResponse calls this entry point.
     */
    private static String http_post(String url, String postStr) throws AppException
    {
        return _post(url, postStr);
    }

    /**
     * Decodes the 200 response stream straight into a Bitmap. BitmapFactory.decodeStream returns
     * null for data it cannot decode, so this method can return null without throwing.
     */
    public static Bitmap getNetBitmap(String url) throws AppException
    {
        Bitmap bitmap = null;
        HttpClient httpClient = null;
        GetMethod httpGet = null;
        int time = 0;
        do
        {
            try
            {
                httpClient = getHttpClient();
                httpGet = getHttpGet(url);
                int statusCode = httpClient.executeMethod(httpGet);
                if (statusCode != HttpStatus.SC_OK)
                {
                    throw AppException.http(statusCode);

                }

                InputStream inStream = httpGet.getResponseBodyAsStream();
                bitmap = BitmapFactory.decodeStream(inStream);
                // The stream is closed only after a successful decode. The finally block's
                // releaseConnection still frees the connection on every path.
                inStream.close();
                break;
            } catch (HttpException e)
            {
                time++;
                if (time < RETRY_TIME)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Fatal transport error
                e.printStackTrace();
                throw AppException.http(e);
            } catch (IOException e)
            {
                time++;
                if (time < RETRY_TIME)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1)
                    {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Fatal transport error
                e.printStackTrace();
                throw AppException.network(e);
            } finally
            {
                // close release connection, close connection
                httpGet.releaseConnection();
                httpGet = null;
                httpClient = null;
            }
        } while (time < RETRY_TIME);

        return bitmap;
    }

    /**
     * A single Gson instance is shared by all calls; Gson instances can be used from several
     * threads at once.
     */
    public static final Gson gson = new Gson();
    public static final String key = "PLACEHOLDER_KEY";

    /**
     * Serializes form to JSON, posts it to url and parses the reply with the given type, which
     * must describe ResponseResult or a subtype. Transport failures come from _post as
     * AppException before any parsing takes place.
     */
    public static ResponseResult getResponse(String url,
                                              RequestFormBase form,
                                              java.lang.reflect.Type type) throws AppException
    {
        String responseStr = http_post(url, gson.toJson(form));
        System.out.println("response:" + responseStr);
        ResponseResult result = null;
        try
        {
           // The conversion to ResponseResult happens inside this try, so malformed JSON and a
           // type that is not assignable to ResponseResult both become AppException.gson.
           result = gson.fromJson(responseStr, type);
       } catch (Exception e)
       {
           throw AppException.gson(e);
       }
        return result;
    }
}
