/*
 * Tests the product detail fragment shown first in ProductActivity. The activity is opened with a
 * product copied from the test server and a position extra of 2. Favourites and wishes are read
 * straight from server state entry 1, so each test can check that a tap reached the server as well
 * as how the icon and text changed. Taps made while logged out start the login screen, and saving
 * a user afterwards lets the open page show that user's state.
 */
package com.example.a9hifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.AppTest;
import com.example.a9hifi.LoginActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.activity.PhotoViewActivity;
import com.example.a9hifi.activity.ProductActivity;
import com.example.a9hifi.model.ProductBean;
import com.example.a9hifi.model.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import app.core.UserManager;

public class ProdetailFragmentTest extends AppTest {

    private void logIn() {
        User me = server.state.users.get(0);
        me.token = "token1";
        UserManager.getInstance().saveUser(new Gson().fromJson(new Gson().toJson(me), User.class));
    }

    private ProdetailFragment open(int index) {
        // Copying through Gson lets the test set uname without touching the server's product; the
        // seller name on the page comes from this field.
        ProductBean product = new Gson().fromJson(new Gson().toJson(server.state.products.get(index)), ProductBean.class);
        product.uname = "卖家";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("product", product).putExtra("position", 2);
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        return (ProdetailFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private Set<Integer> favourites() {
        return server.state.productFavourites.get(1);
    }

    private static int icon(ImageView view) {
        // Icons are compared by the resource id each drawable was created from, which
        // Robolectric's shadow records.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String nextStarted(ProdetailFragment page) {
        return shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void thePageShowsTheProduct() {
        ProdetailFragment page = open(1);
        assertEquals(View.GONE, page.emptyView.getVisibility());
        assertEquals("￥900", page.priceText.getText().toString());
        assertEquals("书架箱", page.titleText.getText().toString());
        assertEquals("全新", page.handText.getText().toString());
        assertEquals("到付", page.postText.getText().toString());
        // Product 1 hides the card view and the seller's shop line, and its photo list holds a
        // single image.
        assertEquals(View.GONE, page.cardView.getVisibility());
        assertEquals("卖家", page.userImageText.userName.getText().toString());
        assertEquals(View.GONE, page.userImageText.userShop.getVisibility());

        RecyclerView photos = page.photoList;
        assertEquals(1, photos.getAdapter().getItemCount());
        photos.measure(0, 0);
        photos.layout(0, 0, 480, 800);
        photos.getChildAt(0).performClick();
        Intent viewer = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping the photo opens the viewer at index 0 with the product's full image list.
        assertEquals(0, viewer.getIntExtra("position", -1));
        assertEquals(page.product.proImg, viewer.getSerializableExtra("urls"));
    }

    @Test
    public void favouringAsksALoggedOutUserToLogInThenShowsTheirState() {
        ProdetailFragment page = open(0);
        assertEquals(R.drawable.icon_shoucang_w, icon(page.scImage));
        page.scLayout.performClick();
        // While logged out, tapping the favourite area starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(page));

        logIn();
        // Saving a user is enough for the open page to show product 0 as a favourite, with no
        // further tap.
        await(() -> page.collected);
        assertEquals(R.drawable.icon_shoucang_y, icon(page.scImage));
        assertEquals(View.GONE, page.emptyView.getVisibility());
    }

    @Test
    public void favouringTogglesAtTheServer() {
        logIn();
        ProdetailFragment page = open(0);
        await(() -> page.collected);
        assertEquals(View.GONE, page.emptyView.getVisibility());

        page.scLayout.performClick();
        await(() -> !page.collected);
        // Turning the favourite off removes product id 1 from the server set and switches to the
        // white icon and white text. closeView keeps position 2 from the intent.
        assertFalse(favourites().contains(1));
        assertEquals(R.drawable.icon_shoucang_w, icon(page.scImage));
        assertEquals(Color.WHITE, page.collectText.getCurrentTextColor());
        assertEquals(2, page.closeView.position);

        page.scLayout.performClick();
        await(() -> page.collected);
        assertTrue(favourites().contains(1));
        assertEquals(R.drawable.icon_shoucang_y, icon(page.scImage));
    }

    @Test
    public void aWishReachesTheServerOnceLoggedIn() {
        ProdetailFragment page = open(1);
        page.wishButton.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(page));
        // Nothing is stored while logged out. After logging in, the same button adds product id 2
        // to the wishes of entry 1.
        assertTrue(server.state.wishes.isEmpty());

        logIn();
        page.wishButton.performClick();
        await(() -> server.state.wishes.getOrDefault(1, Set.of()).contains(2));

        page.scLayout.performClick();
        await(() -> page.collected);
        assertTrue(favourites().contains(2));
    }
}
