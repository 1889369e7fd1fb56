package com.ys.yssyxxg.pay.wxpay;

/**
 * The server's WeChat Pay order, filled by fastjson.
 */
public class WxPayEntity {
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
