/*
 * Builds a WeChat webpage message for the share page of a numeric id, with a caller-supplied
 * title, description and thumbnail bytes, and sends it to a chat session. Each call creates the
 * SDK API object and registers the app id from ApiConfig before sending.
 */
package app.common;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.AppContext;

public class WeChatShare {

    /**
     * Same signature as shareWebpage but does nothing.
     */
    public static void shareWebpageStub(String title, String description,
                               byte[] thumb, int id) { }

    public static void shareWebpage(String title, String description,
                                    byte[] thumb, int id) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        // The share link is the fixed share page with the id appended as its query value.
        wxWebpageObject.webpageUrl = "http://sonora.example/share/share.aspx?id=" + id;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
        wxMediaMessage.title = title;
        wxMediaMessage.description = description;
        wxMediaMessage.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond makes each request's transaction string distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = wxMediaMessage;
        //分享到会话
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The API object is created and the app id registered on every call, immediately before
        // sendReq.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(AppContext.getContext(), ApiConfig.WX_APP_ID, false);
        wxApi.registerApp(ApiConfig.WX_APP_ID);
        wxApi.sendReq(req);
    }

}
