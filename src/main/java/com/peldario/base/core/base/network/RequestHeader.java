/*
 * Plain bean for the version, device id, origin and user id strings, with no checks, so any of
 * them may be null. If it is serialized with Gson, as ApiClient does with request forms, the
 * capitalized field names become the JSON keys, so renaming a field changes what is sent.
 */
package com.peldario.base.core.base.network;

/**
 * 请求头
 */
public class RequestHeader
{
    /**
     * 版本号
     */
    private String Version;
    /**
     * 手机唯一标识码
     */
    private String DeviceId;
    /**
     * 手机来源标识
     */
    private String Origin;
    /**
     * 用户唯一标识码
     */
    private String UserId;

    public String getDeviceId()
    {
        return DeviceId;
    }

    public void setDeviceId(String deviceId)
    {
        DeviceId = deviceId;
    }

    public String getOrigin()
    {
        return Origin;
    }

    public void setOrigin(String origin)
    {
        Origin = origin;
    }

    public void setUserId(String userId)
    {
        this.UserId = userId;
    }

    public String getUserId()
    {
        return UserId;
    }

    public String getVersion()
    {
        return Version;
    }

    public void setVersion(String version)
    {
        Version = version;
    }
}
