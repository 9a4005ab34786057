/*
 * Shop page that shows the passed shop's title with its product count in brackets.
 */
package com.example.a9hifi.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.model.ShopBean;

/**
 * 店铺页：显示传入的店铺
 */
public class shopActivity extends BaseActivity {

    public static void start(Context context, ShopBean shop) {
        Intent intent = new Intent(context, shopActivity.class);
        intent.putExtra("shop", shop);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    public void initViews() {
        // The shop extra is required, because without it shop is null; title X with proNum 12
        // reads X（12）.
        ShopBean shop = (ShopBean) getIntent().getSerializableExtra("shop");
        TextView shopName = findViewById(R.id.shop_name);
        shopName.setText(shop.stitle + "（" + shop.proNum + "）");
    }
}
