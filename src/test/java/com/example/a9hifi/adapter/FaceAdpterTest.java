/*
 * Binds three items into a FaceAdpter inside a hand-laid-out RecyclerView and checks each cell's
 * image and the click callback. Each item's d field is set to a drawable resource id, to the path
 * of a PNG written into the cache, or to null. The first two must yield drawables and the null one
 * none, and tapping a cell hands its own item to the listener.
 */
package com.example.a9hifi.adapter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.AppTest;
import com.example.a9hifi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import e.h.a.g.f_2;

public class FaceAdpterTest extends AppTest {

    private f_2.b_2 face(Object d) {
        f_2.b_2 face = new f_2.b_2();
        face.d = d;
        return face;
    }

    @Test
    public void eachFaceIsBoundIntoItsCell() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<f_2.b_2> faces = List.of(face(R.drawable.icon_empty_no_data), face(file.getPath()), face(null));
        List<f_2.b_2> clicked = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new FaceAdpter(faces, clicked::add));
        activity.setContentView(list);
        // Measuring and laying out by hand at 480 by 800 creates the three child rows, so
        // getChildAt can reach them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        ImageView[] cells = new ImageView[3];
        for (int i = 0; i < 3; i++) cells[i] = list.getChildAt(i).findViewById(R.id.im_face);
        // Both loaded images are awaited before the null item's cell is checked to hold no
        // drawable.
        await(() -> cells[0].getDrawable() != null && cells[1].getDrawable() != null);
        assertNull(cells[2].getDrawable());

        list.getChildAt(1).performClick();
        // The listener must receive the very item object from the list, not an equal copy.
        assertSame(faces.get(1), clicked.get(0));
    }
}
