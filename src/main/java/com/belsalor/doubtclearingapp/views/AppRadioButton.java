/*
 * Shows a list of strings as tappable labels in a wrapping FlexboxLayout, and gives at most one of
 * them the selected style. setList, setSelectedPosition and each tap rebuild every child view from
 * list and selectedPosition, so the selected style follows the position set last. Text size,
 * spread and right margin are read only during that rebuild. They must be set before setList, or
 * before the next rebuild, to take effect.
 */
package com.belsalor.doubtclearingapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.belsalor.doubtclearingapp.R;
import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;

public class AppRadioButton extends FlexboxLayout {

    private ArrayList<String> list;
    private SelectionListener listener;

    /**
     * -1 means no item is selected; an index outside the list likewise leaves every label
     * unselected.
     */
    private int selectedPosition = -1;
    private int textSize = 14;
    /**
     * When true, labels are spread across each line with SPACE_BETWEEN; otherwise they are packed
     * at the start.
     */
    private boolean isSpread = false;
    private int marginRight = 10;

    private final Context context;

    public AppRadioButton(Context context) {
        super(context);
        this.context = context;
    }

    public AppRadioButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AppRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setList(ArrayList<String> newList) {
        this.list = newList;
        updateView();
    }

    /**
     * Removes and recreates all labels on every call, discarding the previous TextViews and their
     * click handlers. A null list leaves the layout empty.
     */
    private void updateView() {
        setFlexWrap(FlexWrap.WRAP);
        setAlignItems(AlignItems.STRETCH);
        setAlignContent(AlignContent.STRETCH);
        if(isSpread)
            setJustifyContent(JustifyContent.SPACE_BETWEEN);
        else
            setJustifyContent(JustifyContent.FLEX_START);
        removeAllViews();
        if(list != null) {
            int position = 0;
            for (String item : list) {
                addView(getView(item,position));
                position++;
            }
        }
    }

    private View getView(String text, int position) {
        TextView tv = new TextView(context);
        tv.setText(text);
        FlexboxLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0, marginRight, 30);
        tv.setLayoutParams(params);
        tv.setTextSize(textSize);
        tv.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_400));
        if(position == selectedPosition) {
            tv.setTextColor(getResources().getColor(R.color.designPrimary));
            tv.setBackground(getResources().getDrawable(R.drawable.custom_selected_radio_button_background));
        }
        else {
            tv.setTextColor(getResources().getColor(R.color.designLetter1));
            tv.setBackground(getResources().getDrawable(R.drawable.custom_radio_button_background));
        }
        tv.setPadding(36, 18,36, 18);
        // The listener is told the new position before selectedPosition changes and the labels are
        // redrawn, so getSelectedPosition called inside onSelect still returns the previous
        // choice. Tapping the label that is already selected fires the listener again.
        tv.setOnClickListener(v -> {
            if(listener != null)
                listener.onSelect(position);
            selectedPosition = position;
            updateView();
        });
        return tv;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        updateView();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSpread(boolean isSpread) {
        this.isSpread = isSpread;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public interface SelectionListener {
        void onSelect(int position);
    }
}
