/*
 * Shows one day of a points/check-in strip: a "+points" label, a day label and an icon, all from
 * an inflated layout. Callers construct it, then call bindPoint, which picks the day text and
 * switches to the completed style once that day is reached.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.a9hifi.R;

public class CustomPointView extends LinearLayout {


    public TextView pointText;
    public TextView dayText;
    public LinearLayout container;
    public ImageView icon;

    public CustomPointView(Context context) {
        this(context,null);
    }

    public CustomPointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lay_point_view,this,true);
        pointText=(TextView) findViewById(R.id.tv_point);
        dayText=(TextView) findViewById(R.id.tv_day);
        icon=(ImageView) findViewById(R.id.img_point);
        container=(LinearLayout) findViewById(R.id.ly_point);
    }

    /**
     * Builds the day label. The first seven slots show their own index. Later slots show the "7+
     * days" label until currentday passes 7, then the current day, plus one unless cycleType is 1.
     * Example: items 9, currentday 10, cycleType 2 gives day 11.
     */
    private String  formatDayLabel(int items,int currentday,int cycleType){
        if(items<8){
            //前7项显示 ： "第N天"
            return "第"+items+"天";
        }
        if( currentday<8){
               //未超出7天显示 ：  "第7天以上"
                return "第7天以上";
        }
        if(cycleType==1){
            return "第"+currentday+"天";
        }else{
            return "第"+(currentday+1)+"天";
        }
    }

    public void bindPoint(String point,int currentday,int items,int cycleType){
        pointText.setText("+"+point);
        dayText.setText(formatDayLabel(items,currentday,cycleType));
        // A slot counts as completed when currentday has reached it. Slots 1 to 7 qualify that way
        // in every cycle; later slots qualify only when cycleType is 1.
        if((cycleType==1&&items>7&&currentday>=items)||(items<=7&&currentday>=items)){//切换为签到状态样式
            container.setBackgroundColor(getResources().getColor(R.color.point_yellow,null));
            icon.setImageDrawable(getResources().getDrawable(R.drawable.gold_complete,null));
            pointText.setTextColor(getResources().getColor(R.color.white,null));
            dayText.setTextColor(getResources().getColor(R.color.white,null));
        }
    }

}
