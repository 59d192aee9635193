/*
 * Manages a vertical strip of warning rows inside the ll_warning container of a given root view.
 * Each addMessage overload makes the strip visible, inflates one row layout, sets its text and
 * appends it. Rows stack in call order until clear() hides the strip and drops every row.
 * hasMessage() lets callers check for an existing row before adding another message.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.mfm.main.R;

public class MessageHelper implements FunctionCodeInterface {

    protected Activity activity;
    protected LayoutInflater inflater;
    protected LinearLayout layout;

    public MessageHelper(Activity activity, View rootView) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // The root view must contain a LinearLayout with id ll_warning. If it does not, this cast
        // or later calls on layout fail.
        layout = (LinearLayout)rootView.findViewById(R.id.ll_warning);
    }

    /**
     * The strip is hidden as well as emptied, so it takes no space until the next addMessage makes
     * it visible again.
     */
    public void clear() {
        layout.setVisibility(View.GONE);
        layout.removeAllViews();
    }

    public void addMessage(int rid) {
        // Setting visibility on every add means the strip reappears after clear() as soon as one
        // message is added.
        layout.setVisibility(View.VISIBLE);
        View v = inflater.inflate(R.layout.item_warning1, null);
        TextView tv = (TextView)v.findViewById(R.id.tv_warning_massage);
        tv.setText(rid);
        layout.addView(v);
    }

    public void addMessage(int rid, String param) {
        layout.setVisibility(View.VISIBLE);
        View v = inflater.inflate(R.layout.item_warning1, null);
        TextView tv = (TextView)v.findViewById(R.id.tv_warning_massage);
        // The rid string is formatted with param as its single format argument.
        tv.setText(activity.getString(rid, param));
        layout.addView(v);
    }

    public void addMessage(String text) {
        layout.setVisibility(View.VISIBLE);
        View v = inflater.inflate(R.layout.item_warning1, null);
        TextView tv = (TextView)v.findViewById(R.id.tv_warning_massage);
        tv.setText(text);
        layout.addView(v);
    }

    /**
     * Uses a second row layout that has a b_init button, and the listener is attached only to that
     * button.
     */
    public void addMessage(int rid, View.OnClickListener listener) {
        layout.setVisibility(View.VISIBLE);
        View v = inflater.inflate(R.layout.item_warning2, null);
        TextView tv = (TextView)v.findViewById(R.id.tv_warning_massage);
        tv.setText(rid);
        Button btn = (Button)v.findViewById(R.id.b_init);
        btn.setOnClickListener(listener);
        layout.addView(v);
    }

    /**
     * This counts rows, so it turns true after any add and back to false only after clear().
     */
    public boolean hasMessage() {
        return layout.getChildCount() > 0;
    }

    @Override
    public int getFunctionCode() {
        return 16;
    }
    @Override
    public int getClassCode() {
        return 89;
    }
}
