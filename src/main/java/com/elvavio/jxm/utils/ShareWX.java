/*
 * Sends web-page links with a title, description and thumbnail through the SDK's IWXAPI.
 * getInstance builds one shared instance from the first Context passed in, and the constructor
 * creates and registers the API object. Later calls reuse that instance and ignore their Context.
 * shareInvite and shareRed fill fixed texts and a link into share, and the caller's scene picks
 * where the message goes.
 */
package com.elvavio.jxm.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareWX {

    private static final int IO_BUFFER_SIZE = 1024;

    private static ShareWX instance;
    private Context context;
    private IWXAPI api;

    private ShareWX() {
    }

    public ShareWX(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    public static ShareWX getInstance(Context context) {
        if (instance == null) {
            instance = new ShareWX(context);
        }
        return instance;
    }
    //分享邀请好友

    /**
     * 发送页面的连接
     */
    public void shareInvite(int scene, Bitmap bitmap) {
        share(scene, "我正式邀请你加入加薪猫理财,秒拿微信现金红包", Constant.inviteUrl(),
                "加薪猫提供7%-13%年化收益率的理财产品,首次投资秒送30元微信现金红包,身边的好友都抢疯了!",
                Constant.INVITE_MARK, bitmap);
    }

    public void shareRed(int scene, String link, Bitmap bitmap) {
        share(scene, "我刚刚投资了加薪猫理财，得到一个抵现礼包，快来抢啊！", link, "红包来了！加薪猫理财，怎么开心怎么来!", Constant.RED_MARK, bitmap);
    }

    private void share(int scene, String title, String onClickUrl, String description, String type, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = onClickUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // The tag is the type followed by the current millisecond count, so requests get distinct
        // tags; a null type yields the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
