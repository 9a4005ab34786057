/*
 * Security settings page. Tapping the password row opens a non-cancelable OpenDialog built on the
 * lay_user_pwd layout under the tag "pwd". The close icon returns the PageSwitcher host to page 0.
 */
package com.example.a9hifi.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.example.a9hifi.R;
import com.example.a9hifi.dialog.OpenDialog;

import app.base.lib.core.PageSwitcher;

public class UserSafe extends BaseFragment implements View.OnClickListener {

    public TextView pwdView;
    /**
     * Set in onAttach only when the activity implements PageSwitcher and cleared in onDetach; the
     * close handler uses it without checking.
     */
    public PageSwitcher host;
    public ImageView closeView;
    @Override
    public int getLayoutId() {
        return R.layout.lay_user_safe;
    }

    @Override
    public void initView(View inflate) {
        super.initView(inflate);
        pwdView = inflate.findViewById(R.id.user_pwd);
        pwdView.setOnClickListener(this);
        closeView = inflate.findViewById(R.id.close_iv);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PageSwitcher) {
            host = (PageSwitcher) context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.user_pwd:
                DialogFragment openDialog = OpenDialog.newInstance(2, R.layout.lay_user_pwd,"密码修改");
                // Not cancelable, so the dialog closes only through its own controls.
                openDialog.setCancelable(false);
                openDialog.show(getFragmentManager(),"pwd");
                break;
            case R.id.close_iv:
                host.switchPage(0);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(host != null){
            host = null;
        }
    }
}
