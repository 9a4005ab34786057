/*
 * Supplies a new GoldFragment through the createFragment override of SingleFragmentActivity, and
 * start opens the screen from any context with a plain intent that carries no extras.
 */
package com.example.a9hifi.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.example.a9hifi.fragment.GoldFragment;

public class GoldActivity extends SingleFragmentActivity {

    public static void start(Context context){
        Intent intent = new Intent(context, GoldActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Fragment createFragment() {
        return new GoldFragment();
    }
}
