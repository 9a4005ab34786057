package e.l.a.d;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * Stand-in for the photo picker's result callback (the picker is not served, see e.l.a.c_2).
 */
public abstract class b_2 {

    /** The picked photos, and whether the original size was asked for. */
    public abstract void a(ArrayList<Photo> photos, boolean original);
}
