/*
 * Message and reply input component that reports its progress through a MessageListener instead of
 * showing UI itself. setPostInfo or setReplyInfo must first set the token and action. The submit
 * button then posts the text to an endpoint whose action query value is taken from action. While
 * posting, it asks the listener to show a loading state. On success it stores the returned id,
 * hides the panel through the listener and clears the input, and getLastText and getNewMessageId
 * expose the last submitted text and that id.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.a9hifi.R;
import com.example.a9hifi.model.Msg;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Describe: 留言板组件
 */
public class MessageContent extends LinearLayout {
    public MaterialButton submitButton;

    public String jid;
    public String token;
    public String action;
    public String messageId;
    public String messageUserId;
    public String reviewText;
    public String newMessageId;

    public EditText contentInput;
    public TextView replayTips;

    /**
     * Reset to -1 after every successful post; nothing else in this class assigns it.
     */
    public MessageListener messageListener;  public int pendingIndex=-1;

     /**
      * Raw input captured on every submit click, including one rejected as empty, with its real
      * line breaks kept.
      */
     public String lastText;

     public String getLastText(){
         return  lastText==null? "" :lastText;
     }

     public  String getNewMessageId(){
         return newMessageId==null? "":newMessageId;
     }

    public String getText(){
        return contentInput.getText().toString() ;
    }

    public void setHint(String hint){
         // A non-null hint is shown in the reply tips line. The input's own hint is always reset
         // to the same string resource.
         if(hint!=null){
             replayTips.setVisibility(View.VISIBLE);
             replayTips.setText(hint);
         }else{
             replayTips.setVisibility(View.GONE);
         }
         contentInput.setHint(getContext().getResources().getString(R.string.message_hint));
    }

    public void setMessageListener( MessageListener listener){
        this.messageListener=listener;
    }

    public MessageContent(Context context) {
        this(context, null);
    }

    public MessageContent(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public  interface MessageListener{
        void setLoadingState( int state,String text );
        void setPanelVisible( int state);
        void showMessage(String text);
    }

    public MessageContent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View content = LayoutInflater.from(context).inflate(R.layout.laytou_message_content, this);
        reviewText=context.getString(R.string.shenhe);
        contentInput= (EditText)content.findViewById(R.id.message_content2);

        replayTips=content.findViewById(R.id.replay_tips);
        submitButton=(MaterialButton) content.findViewById(R.id.pub_ok_btn);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Line breaks are sent as the two characters backslash and n, so "a", a newline
                // and "b" are posted as a\nb.
                String input_content=contentInput.getText().toString().replace("\n","\\n");
                lastText=contentInput.getText().toString();
                // Without a listener, the click only records lastText and sends nothing.
                if(messageListener!=null){
                    if(TextUtils.isEmpty(input_content)){
                        messageListener.showMessage("内容不能为空");
                        return;
                    }
                    messageListener.setLoadingState(1,"正在发布");
                     String uriApi = "https://api.backend.example/apk/user.ashx?action="+action;
                    PostFormBuilder requestBuilder=OkHttpUtils.post().url(uriApi);
                    // Any action containing add is treated as a new post with jid and content.
                    // Every other action is sent as a reply with the message ids.
                    if(action.indexOf("add")!=-1){
                        requestBuilder.addParams("jid",jid).addParams("token",token).addParams("content",input_content);
                    }else{
                        requestBuilder.addParams("message_id",messageId)
                                .addParams("token",token)
                                .addParams("message_user_id",messageUserId)
                                .addParams("replay_content",input_content);
                    }
                    requestBuilder.build().execute(new StringCallback(){
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            messageListener.setLoadingState(0,null);
                            messageListener.showMessage("保存出错");
                        }

                        @Override
                        public void onResponse(String response,  int id) {
                            // Loading state 0 clears the state 1 that was set before the request.
                            messageListener.setLoadingState(0,null);
                            // Success is detected only by the text 成功 in the response. The same
                            // body is then parsed as Msg JSON, and its code becomes newMessageId.
                            // Any other body is passed to showMessage unchanged.
                            if( response.indexOf("成功")!=-1 ){
                                pendingIndex=-1;
                                Msg msg=new Gson().fromJson(response, Msg.class);
                                newMessageId=String.valueOf(msg.code);
                                messageListener.setPanelVisible(0);
                                contentInput.setText("");
                            }else{
                               messageListener.showMessage(response);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setText( String text){
        contentInput.setText(text);
    }

    /**
     * Prepares a reply. A jid from an earlier setPostInfo call is kept but is not sent for
     * replies.
     */
    public void setReplyInfo(String token,String message_id,String message_reply_user_id, String action){
        this.token=token;
        this.messageUserId=message_reply_user_id;
        this.messageId=message_id;
        this.action=action;
    }

    /**
     * Prepares a new post. Reply ids left from an earlier call are kept but are sent only if
     * action lacks add.
     */
    public void setPostInfo( String token,String  action,String jid){
        this.token=token;
        this.action=action;
        this.jid=jid;
    }
}
