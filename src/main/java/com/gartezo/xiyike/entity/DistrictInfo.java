/*
 * Generic reply envelope whose content is a bare list of E, unlike the keyed lists of
 * CommonObjectEntity; keys absent from a reply keep Java defaults.
 */
package com.gartezo.xiyike.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
app接口返回json信息 包装类
*/
public class DistrictInfo<E> {

    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("content")
    public List<E> content;

    /**
     * A String here, whereas CommonObjectEntity reads ResultCode as an int.
     */
    @Expose
    @SerializedName("ResultCode")
    public String resultCode;

    @Expose
    @SerializedName("Message")
    public String message;

    @Expose
    @SerializedName("IsSuccess")
    public boolean isSuccess;
}
