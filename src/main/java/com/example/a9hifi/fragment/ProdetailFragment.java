/*
 * Shows one product's details. newInstance packs the product, an optional shop and a list position
 * into the arguments. loadData reads them and calls checkCollect. For a logged-in user,
 * checkCollect first asks the server whether the product is collected, then calls bindDetail to
 * fill the views; otherwise bindDetail runs at once. checkCollect and bindDetail touch views that
 * initView looks up, so they must only run after initView. The collect toggle flips the shared
 * collected flag only once the server answers, and the wish button sends a request without
 * changing the screen.
 */
package com.example.a9hifi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.LoginActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.activity.PhotoViewActivity;
import com.example.a9hifi.activity.shopActivity;
import com.example.a9hifi.adapter.jlImgAdapter2;
import com.example.a9hifi.model.ProductBean;
import com.example.a9hifi.model.ShopBean;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.CloseView;
import com.example.a9hifi.view.EmptyView;
import com.example.a9hifi.view.UserImageText;

import shared.app.core.manager.FragmentListener;
import app.core.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;

import okhttp3.Call;

public class ProdetailFragment extends BaseFragment {
    public EmptyView emptyView;
    public TextView priceText;
    public UserImageText userImageText;
    public TextView handText;
    public TextView titleText;
    public TextView contentText;
    public TextView postText;
    public Button wishButton    ;
    public LinearLayout scLayout;
    /**
     * Set true by checkCollect when the server answers exactly "1", and flipped on each successful
     * toggle; it decides whether the toggle sends the del or the add request.
     */
    public boolean collected=false;
    public ImageView scImage;
    public RecyclerView photoList;
    public ProductBean product;
    public CloseView closeView;
    public FragmentListener listener;
    public CardView cardView;
    /**
     * Set in bindDetail: true when a shop was passed in, otherwise true only when product.sj is
     * above zero.
     */
    public boolean hasShop = false;

    public TextView collectText;
    /**
     * Copied from product.id in loadData and again in checkCollect; the collect toggle builds its
     * request URLs from it.
     */
    public int productId;
    /**
     * Stays -1 until loadData reads the "position" argument; it is handed to closeView only when a
     * collected product is removed.
     */
    public int position=-1;

    public ProdetailFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is only set when the host context implements FragmentListener; otherwise it
        // stays null.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null){
            listener = null;
        }
    }
    // Asks the server whether the logged-in user has already collected this product, then shows the detail
    private void checkCollect(){
        // Logged-out users skip the request, so collected stays false and the icon keeps its
        // default look.
        if(UserManager.getInstance().isLogin()){
            // The loading state stays up until bindDetail calls showContent; the success and error
            // callbacks both end in bindDetail, so either outcome replaces it.
            emptyView.showLoading();
            productId =  product.id;
            OkHttpUtils.get().url("https://api.audio-shop.example/apk/user.ashx?action=scpro&token="+UserManager.getInstance().getToken()+"&type=get&pid="+ productId ).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e,int id) {
                    // On a failed request the detail is still shown, with collected left
                    // unchanged.
                    bindDetail();

                }

                @Override
                public void onResponse(String result,int id) {
                    // Only the exact body "1" marks the product as collected; any other body
                    // leaves collected false.
                    if(result.equals("1")){
                        collected =true;
                        scImage.setImageResource(R.drawable.icon_shoucang_y);
                        collectText.setTextColor(getResources().getColor(R.color.shoucang,null));
                    }
                    bindDetail();
                }
            });
        }else{
            bindDetail();

        }
    }

    private void startLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Uses request code 200, so the login result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(intent,200);
    }
    private void bindDetail(){
        emptyView.showContent();
        // The "shop" argument may be null. In that case the seller row comes from the product
        // itself, and product.sj decides the shop badge: sj = 0 gives hasShop false and no badge,
        // while sj = 3 gives true.
        ShopBean shopBean = (ShopBean) getArguments().getSerializable("shop");
        priceText.setText("￥"+product.price);
        if(shopBean==null){
            hasShop = product.sj>0;
            userImageText.setUserInfo(product.headImg,product.uname,product.vip,product.sj>0);
        }else{
            hasShop =true;
            userImageText.setUserInfo(shopBean.headImg,shopBean.stitle,shopBean.vip,true);
        }
        handText.setText(product.pnew);
        postText.setText(product.post);
        titleText.setText(product.title);
       // Empty or null content hides the whole card instead of showing a blank text.
       if(!TextUtils.isEmpty(product.content)){
           contentText.setText(product.content);
       }else{
           cardView.setVisibility(View.GONE);
       }
        jlImgAdapter2 jlImgAdapter = new jlImgAdapter2(product.proImg,getContext());
        jlImgAdapter.setOnItemClickListener(new jlImgAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                intent.putExtra("position", position);
                // The whole image list is passed with the tapped index so the viewer opens at that
                // image; the cast requires proImg to be a serializable list.
                intent.putExtra("urls", (Serializable) product.proImg);
                getActivity().startActivity(intent);
            }


        });
        photoList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off so the image list scrolls with the outer page rather than
        // on its own.
        photoList.setNestedScrollingEnabled(false);
        photoList.setAdapter(jlImgAdapter);
    }

    /**
     * Builds a ShopBean from the product's seller fields, with sid taken from product.sj and
     * proNum fixed at "0", and opens the shop screen with it.
     */
    private void openShop() {
        ShopBean shopBean = new ShopBean();
        shopBean.uid = product.uid;
        shopBean.sid = product.sj;
        shopBean.headImg = product.headImg;
        shopBean.proNum = "0";
        shopBean.vip = product.vip;
        shopBean.stitle = product.uname;
        shopActivity.start(getContext(),shopBean);

    }

    @Override
    public void loadData() {
        super.loadData();
        Bundle arguments = getArguments();
        // The "proid" key holds the whole ProductBean, not just an id.
        product = (ProductBean) arguments.getSerializable("proid");
        productId = product.id;
        position = arguments.getInt("position");
        checkCollect();

    }

    /**
     * shopBean may be null; bindDetail then takes the seller data from the product.
     */
    public static Fragment newInstance(ProductBean productBean, ShopBean shopBean,int position) {
        Fragment detailFragment = new ProdetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("proid", productBean);
        bundle.putSerializable("shop", shopBean);
        bundle.putInt("position", position);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        collectText = (TextView) view.findViewById(R.id.text_view);
        cardView = (CardView) view.findViewById(R.id.card_view);
        setStatusView(emptyView);
        priceText =(TextView) view.findViewById(R.id.pro_price);
        userImageText = (UserImageText) view.findViewById(R.id.user_img_text);
        handText =(TextView) view.findViewById(R.id.pro_hand_text);
        titleText =(TextView) view.findViewById(R.id.pro_title);
        contentText =(TextView) view.findViewById(R.id.pro_content);
        postText = (TextView) view.findViewById(R.id.pro_post);

        wishButton =(Button) view.findViewById(R.id.wish_btn);
        wishButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // When logged out, only the login is started and no wish request is sent; the user
                // has to tap again after logging in.
                if(!UserManager.getInstance().isLogin()){
                    UserManager.getInstance().login(getActivity());
                    return;
                }
                // The request always sends sid=0 with the product id; a successful answer changes
                // nothing on screen, and only a failure shows a toast.
                OkHttpUtils.get().url("https://api.audio-shop.example/apk/user.ashx?action=wish&token="+UserManager.getInstance().getToken()+"&sid=0&pid="+product.id).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        Toast.makeText(getActivity(),"操作失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result,int id) {

                    }
                });
            }

        });
        scImage =(ImageView) view.findViewById(R.id.sc_img);
        scLayout =(LinearLayout)  view.findViewById(R.id.sc_lay);
        // Toggles the collected state; asks for login first when needed
        scLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // The tap itself does not toggle when logged out; once login delivers a user,
                // checkCollect reloads the collect state and rebinds the detail.
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().loginForResult(getActivity()).observe(getActivity(), new Observer<User>() {
                        @Override
                        public void onChanged(User user) {
                            checkCollect();
                        }
                    });
                }else {
                    // Above N_MR1 means API 26 or later, where VibrationEffect exists; older
                    // devices use the plain vibrate(long). Both paths give a 50 ms pulse.
                    if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.N_MR1){
                        Vibrator vibrator =  (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        VibrationEffect v = VibrationEffect.createOneShot(50,VibrationEffect.DEFAULT_AMPLITUDE);
                        vibrator.vibrate(v);
                    }else{
                        Vibrator vibrator =  (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                    String url="";
                    if(collected){
                        // The list position goes to closeView only on removal, before the request
                        // is sent.
                        closeView.setPosition(position);
                        url ="https://api.audio-shop.example/apk/user.ashx?action=scpro&token="+UserManager.getInstance().getToken()+"&type=del&pid="+ productId;
                    }else{
                        url ="https://api.audio-shop.example/apk/user.ashx?action=scpro&token="+UserManager.getInstance().getToken()+"&type=add&pid="+ productId;
                    }
                    OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e,int id) {
                            Toast.makeText(getActivity(),"操作失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String result,int id) {
                            // The flag flips from its current value whatever the response body
                            // says. For example, collected true sends del, and the answer then
                            // sets it false with a white icon and text.
                            if(collected){
                                collected =false;
                                scImage.setImageResource(R.drawable.icon_shoucang_w);
                                collectText.setTextColor(Color.WHITE);
                            }else{
                                collected =true;
                                scImage.setImageResource(R.drawable.icon_shoucang_y);
                                collectText.setTextColor(getResources().getColor(R.color.shoucang,null));
                            }
                        }
                    });
                }
            }
        });
        photoList = (RecyclerView)view.findViewById(R.id.photo_list);
        closeView = (CloseView)view.findViewById(R.id.close_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lay_product_detail;
    }
}
