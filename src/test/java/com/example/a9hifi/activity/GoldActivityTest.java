/*
 * Drives the daily sign-in screen against the test server. A logged-in user is saved first, the
 * server's sign-in record is set to a chosen last-sign date, and then the activity is built and
 * checked once its totals load. days() reads the eight day cells back into one string, so a single
 * assertion covers every reward label and which days are highlighted. The tests cover a streak
 * continued from yesterday, a repeat tap that must send nothing, and a streak broken by a gap of
 * days.
 */
package com.example.a9hifi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.example.a9hifi.AppTest;
import com.example.a9hifi.R;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.CustomPointView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import app.core.UserManager;

public class GoldActivityTest extends AppTest {
    /**
     * Day cell ids in screen order. days() walks them in this order, so the expected strings list
     * the first day first and the over-seven-days cell last.
     */
    private static final int[] POINTS = {R.id.custom_point1, R.id.custom_point2, R.id.custom_point3, R.id.custom_point4,
            R.id.custom_point5, R.id.custom_point6, R.id.custom_point7, R.id.custom_point8};

    /** Each day as "+points label", with * on the days signed. */
    private static String days(GoldActivity activity) {
        StringBuilder s = new StringBuilder();
        int yellow = activity.getColor(R.color.point_yellow);
        for (int id : POINTS) {
            CustomPointView day = activity.findViewById(id);
            // A day counts as signed only when its container background is a ColorDrawable whose
            // colour equals point_yellow. Any other drawable type, or a ColorDrawable of another
            // colour, reads as unsigned.
            boolean signed = day.container.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) day.container.getBackground()).getColor() == yellow;
            s.append(day.pointText.getText()).append(' ').append(day.dayText.getText()).append(signed ? "* " : " ");
        }
        // trim drops only the space after the last cell, so the string ends with that cell's label
        // or its star.
        return s.toString().trim();
    }

    private void logIn() {
        // The Gson round-trip saves a separate User object, so later edits to the server's record
        // and to the saved user do not affect each other.
        User me = server.state.users.get(0);
        me.token = "token1";
        UserManager.getInstance().saveUser(new Gson().fromJson(new Gson().toJson(me), User.class));
    }

    @Test
    public void showsTheEightDaysAndSigningInOnceADayUpdatesThem() throws Exception {
        logIn();
        // A last sign of yesterday keeps the streak alive. The screen reports three days and stars
        // the first three cells, and signing today extends it to four.
        server.state.points.get(1).lastSign = LocalDate.now().minusDays(1).toString();
        GoldActivity activity = Robolectric.buildActivity(GoldActivity.class).setup().get();
        TextView points = activity.findViewById(R.id.tv_point);
        TextView sign = activity.findViewById(R.id.tv_sign);
        // The total goes from 120 to 130 after the tap, a gain of 10, which is the reward shown on
        // the fourth day's cell.
        await(() -> "120".equals(points.getText().toString()));
        assertEquals("阿声", ((TextView) activity.findViewById(R.id.uname)).getText().toString());
        assertEquals("已连续签到3天", ((TextView) activity.findViewById(R.id.tv_all)).getText().toString());
        assertEquals("+5 第1天* +5 第2天* +10 第3天* +10 第4天 +15 第5天 +15 第6天 +20 第7天 +30 第7天以上", days(activity));

        sign.performClick();
        await(() -> "今日已签到".equals(sign.getText().toString()));
        assertEquals("130", points.getText().toString());
        assertEquals("已连续签到4天", ((TextView) activity.findViewById(R.id.tv_all)).getText().toString());
        assertEquals("+5 第1天* +5 第2天* +10 第3天* +10 第4天* +15 第5天 +15 第6天 +20 第7天 +30 第7天以上", days(activity));

        // The second tap on the same day must send nothing. The request count is taken before the
        // tap. A short real wait and a drained main looper let any posted work run. Both the count
        // and the stored points, still 130, must be unchanged.
        int requests = server.server.getRequestCount();
        sign.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.server.getRequestCount());
        assertEquals(130, server.state.points.get(1).jifen);
    }

    @Test
    public void aBrokenStreakShowsNoDaysAndSigningStartsItAgain() {
        logIn();
        // A five-day streak whose last sign was three days ago counts as broken. The screen shows
        // zero days and no starred cells, even though the server still holds 5.
        server.state.points.get(1).days = 5;
        server.state.points.get(1).lastSign = LocalDate.now().minusDays(3).toString();
        GoldActivity activity = Robolectric.buildActivity(GoldActivity.class).setup().get();
        TextView all = activity.findViewById(R.id.tv_all);
        await(() -> "已连续签到0天".equals(all.getText().toString()));
        assertEquals("+5 第1天 +5 第2天 +10 第3天 +10 第4天 +15 第5天 +15 第6天 +20 第7天 +30 第7天以上", days(activity));

        activity.findViewById(R.id.tv_sign).performClick();
        // Signing after a break starts again at day one: the count becomes 1, only the first cell
        // is starred, and the total reaches 125, a gain of the first day's 5.
        await(() -> "已连续签到1天".equals(all.getText().toString()));
        assertEquals("125", ((TextView) activity.findViewById(R.id.tv_point)).getText().toString());
        assertEquals("+5 第1天* +5 第2天 +10 第3天 +10 第4天 +15 第5天 +15 第6天 +20 第7天 +30 第7天以上", days(activity));
    }
}
