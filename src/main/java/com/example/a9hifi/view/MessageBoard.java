/*
 * Message input panel that posts either a new message or a reply to a message as a form POST. The
 * panel hides itself when the input loses focus. setData must supply a MessageAction before
 * submitting does anything. A loading dialog shows while the request runs; on a successful reply
 * the input is cleared and the OkListener is notified.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.example.a9hifi.R;
import com.example.a9hifi.dialog.LoadingDialog;
import com.example.a9hifi.model.MessageAction;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Describe: 留言输入面板
 */
public class MessageBoard extends LinearLayout   {

    public EditText contentInput;
    public Button submitButton;
    public MessageAction action;
    public MessageBoard.OkListener okListener;
    public  interface OkListener{
        public void onConfirm();
    }
    public MessageBoard(Context context) {
        this(context, null);
    }
    /**
     * Only this constructor, and the one-argument constructor that calls it, inflate the layout
     * and wire the input, dialog and button. The three-argument constructor sets up none of them.
     */
    public MessageBoard(Context context, @Nullable  AttributeSet attr) {
        super(context,  attr);
        LayoutInflater.from(context).inflate(R.layout.laytou_message_content,  this,  true);
        contentInput= (EditText)findViewById(R.id.message_content2);
        // Losing focus hides the whole board. setOnFocusChangeListener below replaces this
        // listener and so removes that behaviour.
        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    setBoardVisible(0);
                }
            }
        });
          submitButton=(Button)findViewById(R.id.pub_ok_btn);
          // Field initializers have already run at this point and set the field to null, so the
          // dialog is always created here.
          if(loadingDialog==null){
             loadingDialog=new LoadingDialog(context);
        }
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String input_content=contentInput.getText().toString();
                if(TextUtils.isEmpty(input_content)){
                    Toast.makeText(context, "内容不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if(action!=null){
                    showLoading("正在发布");
                        PostFormBuilder requestBuilder=OkHttpUtils.post().url("https://api.backend.example/message.ashx");
                        // Only the add and replay actions add form parameters. Any other action
                        // value posts the request without them.
                        if(action.action.equals("add")){
                            requestBuilder.addParams("action","add").addParams("jid",action.jid)
                                    .addParams("uid",action.uid).addParams("content",input_content);

                        }else if(action.action.equals("replay")){
                            requestBuilder.addParams("action","replay").addParams("message_id",action.message_id)
                                    .addParams("replay_user_id",action.uid)
                                    .addParams("message_user_id",action.message_user_id)
                                    .addParams("replay_content",input_content);
                        }
                        requestBuilder.build().execute(new StringCallback(){
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoading();
                            Toast.makeText(context, "保存出错", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(String response,  int id) {
                            dismissLoading();
                            // Success is detected only by the response text containing 成功. Any
                            // other response just closes the dialog and keeps the text.
                            if( response.indexOf("成功")!=-1 ){
                               contentInput.setText("");
                                if(okListener!=null) okListener.onConfirm();
                            }
                        }
                    });
                }
            }
        });

   }

    public MessageBoard(Context context,  @Nullable AttributeSet attr,  int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    public LoadingDialog loadingDialog=null;

    public void setData(MessageAction action){
        this.action=action;
    }

    public void setOk(OkListener okListener){
        this.okListener=okListener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener){
        contentInput.setOnFocusChangeListener(focusChangeListener);
    }

    public void setBoardVisible(int visible){
        // A value of 1 shows the board and focuses the input. Any other value hides the board and
        // drops focus.
        if(visible==1){
            setVisibility(VISIBLE);
            contentInput.requestFocus();
            contentInput.setFocusable(true);
            contentInput.setFocusableInTouchMode(true);
        }else{
            setVisibility(GONE);
            contentInput.clearFocus();
        }
    }

    public void setmContent(String text){
        contentInput.setText(text);
    }

    private void showLoading(String title) {
        // Relies on the dialog created in the two-argument constructor.
        loadingDialog.setMessage(title);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
