/*
 * Serializable reply inside MessageBean.replay. Gson fills it by field name, so the repaly_ and
 * replay_ spellings must match the keys.
 */
package com.example.a9hifi.model;

import java.io.Serializable;

public class ReplayBean implements Serializable {
    public String repaly_uid;
    public String repaly_name;
    public String repaly_mark;
    public String replay_img;
    public String replay_date;
    public String replay_content;
    public int replay_state;
}
