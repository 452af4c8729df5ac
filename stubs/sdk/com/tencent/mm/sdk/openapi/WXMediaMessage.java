/* Stand-in for the WeChat SDK, which stands for the WeChat app and can't run here: see WXAPIFactory. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
}
