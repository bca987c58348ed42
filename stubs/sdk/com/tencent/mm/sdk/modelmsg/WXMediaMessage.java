/* Stand-in for the old WeChat SDK's WXMediaMessage: the message a share request carries. Only the
 * members WeixinUtils sets (title, description, the media object); nothing is sent anywhere. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What the message carries (text, web page, ...). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
