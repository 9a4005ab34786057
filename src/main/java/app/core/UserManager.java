/*
 * Keeps the logged-in user as one shared instance, cached in memory and stored as JSON under key
 * "user" in the "user" preferences. getUser loads the stored copy lazily, saveUser writes both
 * copies, and loadUser refreshes the user from the server through saveUser. loginForResult opens
 * the login page and leaves a pending LiveData, which the next saveUser fills. AppContext.init
 * must have run before any preference access.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.a9hifi.LoginActivity;
import com.example.a9hifi.model.User;
import com.google.gson.Gson;

import app.common.ApiConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

/**
 * 登录用户：保存在 SharedPreferences，重启后仍在
 */
public class UserManager {
    public static final String SP_NAME = "user";
    public static UserManager instance;
    /**
     * In-memory copy; it stays null until getUser reads the stored JSON or saveUser sets it.
     */
    public User user;
    /**
     * Set by the next saved user while a login started by loginForResult is open.
     */
    public MutableLiveData<User> loginResult;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) instance = new UserManager();
            }
        }
        return instance;
    }

    public SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the preferences only while nothing is cached, so when no user is stored every call
     * reads them again and returns null.
     */
    public User getUser() {
        if (user == null) {
            String json = preferences().getString("user", null);
            if (json != null) user = new Gson().fromJson(json, User.class);
        }
        return user;
    }

    public String getToken() {
        User user = getUser();
        return user == null ? null : user.token;
    }

    public boolean isLogin() {
        // Logged in means a stored user whose token is neither null nor empty.
        return !TextUtils.isEmpty(getToken());
    }

    public void saveUser(User user) {
        this.user = user;
        // apply writes in the background, and the memory copy is already set, so getUser sees the
        // new user at once.
        preferences().edit().putString("user", new Gson().toJson(user)).apply();
        if (loginResult != null) {
            // setValue is LiveData's main-thread setter, so saveUser must be called on the main
            // thread; the field is cleared afterwards, so only the first save after loginForResult
            // is delivered.
            loginResult.setValue(user);
            loginResult = null;
        }
    }

    /**
     * The user as the server has it now; the saved one when the server can't be reached.
     */
    public LiveData<User> loadUser() {
        // Each call makes a new LiveData that emits one value when the request ends.
        MutableLiveData<User> liveData = new MutableLiveData<>();
        OkHttpUtils.post().url(ApiConfig.USER_ACTION_URL + "userinfo")
                .addParams("token", getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        User fresh = new Gson().fromJson(response, User.class);
                        // A reply without a token leaves the stored user in place.
                        if (fresh != null && !TextUtils.isEmpty(fresh.token)) saveUser(fresh);
                        liveData.setValue(getUser());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        liveData.setValue(getUser());
                    }
                });
        return liveData;
    }

    public void login(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public LiveData<User> loginForResult(FragmentActivity activity) {
        loginResult = new MutableLiveData<>();
        // Returned from a local variable because saveUser clears the field once it has delivered
        // the user.
        MutableLiveData<User> result = loginResult;
        login(activity);
        return result;
    }
}
