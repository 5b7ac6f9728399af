/*
 * Pairs a RequestHeader with an arbitrary content object; Gson writes the capitalized field names
 * as the JSON keys by default.
 */
package com.peldario.base.core.base.network;

/**
 * 请求数据
 */
public class RequestData
{
    /**
     * 请求头
     */
    private RequestHeader Header;
    /**
     * 请求数据
     */
    private Object Content;

    /**
     * 请求头
     */
    public RequestHeader getHeader()
    {
        return Header;
    }

    public void setHeader(RequestHeader header)
    {
        Header = header;
    }

    /**
     * 请求数据
     */
    public Object getContent()
    {
        return Content;
    }

    public void setContent(Object content)
    {
        Content = content;
    }
}
