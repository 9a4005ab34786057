/*
 * Lazily created singleton that holds a jid and hit count for each list position; a later record
 * for the same position replaces the earlier one.
 */
package lib.shared.app.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录详情页里帖子新的点击数：按打开它的列表中的位置保存 {jid, 点击数}，列表回来时据此更新
 */
public class HitRecorder {
    public static HitRecorder instance;
    public final Map<Integer, int[]> records = new HashMap<>();

    public static HitRecorder getInstance() {
        if (instance == null) {
            instance = new HitRecorder();
        }
        return instance;
    }

    public void record(int position, int hits, int jid) {
        // The array holds jid first and hits second, the reverse of the parameter order.
        records.put(position, new int[]{jid, hits});
    }
}
