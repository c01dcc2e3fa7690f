/*
 * Builds a segmented selector inside this LinearLayout. The XML constructor reads the colours, the
 * text size and a semicolon-separated label string, then initButtons creates one Button per label
 * with a single, left, middle or right background. Each button's tag holds its index. onClick uses
 * that tag to restyle every button, store the chosen index in position and, when notifyListener is
 * set, call the OnSegmentSelectedListener. setSegmentButton and setSegmengEnable go through the
 * same onClick with notification switched off, so a selection made from code never reaches the
 * listener. While disabled, clicks are ignored and all labels turn gray.
 */
package com.melbelio.FindCam;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melbelio.qiaozhi2.R;

import java.util.ArrayList;

public class SegmentButton extends LinearLayout implements Button.OnClickListener
{
    // default attrs.
    private int selectedTextColor;
    private int normalTextColor;
    private int disabledTextColor;
    private float textSize;

    private String itemsText;
    private String[] items;
    private int itemCount;
    private ArrayList<Button> buttons;
    private Context context;

    /**
     * Starts as a no-op, so onClick can call it without a null check until
     * setOnCheckedChangeListener replaces it.
     */
    public OnSegmentSelectedListener listener = new OnSegmentSelectedListener() {
        public void onSegmentChecked(int position, Button view) {}
    };
    /**
     * Index of the selected segment. It starts at 0, matching initButtons, which draws the first
     * button as selected.
     */
    private int position = 0;

    /**
     * notifyListener is cleared only for the duration of internal onClick calls. enabled gates
     * every onClick, including those made from setSegmentButton.
     */
    private boolean notifyListener = true, enabled = true;

    /**
     * No attributes are read and no buttons are created here. itemCount stays 0, so
     * setSegmentButton ignores every index.
     */
    public SegmentButton(Context context){
        super(context);
        this.context = context;
    }

    public SegmentButton(Context context, AttributeSet attr) {
        super(context,attr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.SegmentButton);

        selectedTextColor = a.getColor(R.styleable.SegmentButton_selectedTextColor, Color.WHITE);
        normalTextColor = a.getColor(R.styleable.SegmentButton_normalTextColor,  Color.rgb(0, 122, 255));
        // No attribute sets the disabled colour.
        disabledTextColor = Color.GRAY;

        // Button.setTextSize takes this value in scaled pixels, 16 by default.
        textSize = a.getFloat(R.styleable.SegmentButton_textSize, 16.0f);

        itemsText = a.getString(R.styleable.SegmentButton_items);
        // A missing or empty items attribute leaves items null and itemCount 0, so initButtons
        // adds no buttons.
        if(itemsText == null || "".equals(itemsText)){
            itemCount = 0;
        } else {
            // For example, "Day;Week;Month" gives three segments. String.split drops trailing
            // empty strings, so "A;B;" gives two.
            items = itemsText.split(";");
            if(items != null){
                itemCount = items.length;
            } else {
                itemCount = 0;
            }
        }
        initButtons();
    }

    public void setOnCheckedChangeListener(OnSegmentSelectedListener listener){
        this.listener = listener;
    }

    private void initButtons() {
        buttons = new ArrayList<Button>();
        // A lone segment fills the whole layout with the single background and is drawn as
        // selected.
        if(itemCount == 1){
            Button button = new Button(context);
            button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_sigle));
            button.setTextSize(textSize);
            button.setTextColor(selectedTextColor);
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            button.setTag(0);

            addView(button);
            button.setOnClickListener(this);
            buttons.add(button);
        } else {
            for(int i = 0; i < itemCount; i++) {
                Button button = new Button(context);
                // The first button starts pressed and in the selected colour so the initial look
                // matches position 0.
                if(i == 0) {
                    button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_left_press));
                    button.setTextColor(selectedTextColor);
                } else if(i == itemCount - 1) {
                    button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_right_normal));
                    button.setTextColor(normalTextColor);
                } else {
                    button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_middle_normal));
                    button.setTextColor(normalTextColor);
                }
                button.setTextSize(textSize);
                button.setGravity(Gravity.CENTER);
                // Zero width with weight 1 shares the width equally: with three buttons each gets
                // a third.
                button.setLayoutParams(new LayoutParams(0,LayoutParams.MATCH_PARENT,1.0f));
                // onClick casts this tag back to Integer to find which segment was tapped.
                button.setTag(i);

                addView(button);
                button.setOnClickListener(this);
                buttons.add(button);
            }
        }
        // Labels are set after every button exists. buttons and items share the same index order.
        for(int i=0; i<itemCount; i++){
            buttons.get(i).setText(items[i]);
        }
    }

    public int getPosition(){
        return position;
    }

    /**
     * Restyles every segment in one pass. For example, with three items and a tap on tag 1, button
     * 0 gets left_normal, button 1 gets middle_press, button 2 gets right_normal, and position
     * becomes 1. Tapping the segment that is already selected still notifies the listener.
     */
    @Override
    public void onClick(View v) {
        // Because this gate also applies to calls from setSegmentButton, selecting from code while
        // disabled changes nothing.
        if(!enabled)
            return;

        for(int i = 0; i < itemCount; i++){
            // The first-index branch is tested before the last-index one, so a lone button is
            // handled here.
            if(i == 0) {
                if((Integer) v.getTag() == i){
                    // A lone segment keeps its single shape.
                    buttons.get(i).setBackgroundDrawable(context.getResources().getDrawable(itemCount == 1 ? R.drawable.segment_sigle : R.drawable.segment_left_press));
                    buttons.get(i).setTextColor(selectedTextColor);
                    position = i;
                    if(notifyListener)
                        listener.onSegmentChecked(i, buttons.get(i));
                } else {
                    buttons.get(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_left_normal));
                    buttons.get(i).setTextColor(normalTextColor);
                }
            } else if(i == itemCount - 1){
                if((Integer) v.getTag() == i){
                    buttons.get(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_right_press));
                    buttons.get(i).setTextColor(selectedTextColor);
                    position = i;
                    if(notifyListener)
                        listener.onSegmentChecked(i, buttons.get(i));
                } else {
                    buttons.get(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_right_normal));
                    buttons.get(i).setTextColor(normalTextColor);
                }
            } else {
                if((Integer) v.getTag() == i){
                    buttons.get(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_middle_press));
                    buttons.get(i).setTextColor(selectedTextColor);
                    position = i;
                    if(notifyListener)
                        listener.onSegmentChecked(i, buttons.get(i));
                } else {
                    buttons.get(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.segment_middle_normal));
                    buttons.get(i).setTextColor(normalTextColor);
                }
            }
        }
    }

    /**
     * Out-of-range ids are ignored. The selection is applied without calling the listener.
     */
    public void setSegmentButton(int id){
        if(id < 0 || id >= itemCount)
            return;

        Button view = buttons.get(id);
        // notifyListener must be restored afterwards, or later user taps would stop reaching the
        // listener.
        notifyListener = false;
        onClick(view);
        notifyListener = true;
    }

    /**
     * Disabling recolours only the text and keeps the backgrounds. Enabling replays the stored
     * position through onClick, which resets every text colour from gray back to selected or
     * normal.
     */
    public void setSegmengEnable(boolean enable){
        this.enabled = enable;
        if(enable){
            int id = getPosition();
            Button view = buttons.get(id);
            notifyListener = false;
            onClick(view);
            notifyListener = true;
        } else {
            for(int i=0; i<itemCount; i++){
                buttons.get(i).setTextColor(disabledTextColor);
            }
        }
    }
}
