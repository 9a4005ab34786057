/*
 * Hosts ProdetailFragment, built from the product, shop and position extras.
 */
package com.example.a9hifi.activity;

import androidx.fragment.app.Fragment;

import com.example.a9hifi.fragment.ProdetailFragment;
import com.example.a9hifi.model.ProductBean;
import com.example.a9hifi.model.ShopBean;

/**
 * 商品详情页：extras "product"、"shop"、"position"
 */
public class ProductActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        // A missing position becomes -1, and a missing product or shop becomes null.
        return ProdetailFragment.newInstance((ProductBean) getIntent().getSerializableExtra("product"),
                (ShopBean) getIntent().getSerializableExtra("shop"), getIntent().getIntExtra("position", -1));
    }
}
