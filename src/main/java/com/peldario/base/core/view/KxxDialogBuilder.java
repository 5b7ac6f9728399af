/*
 * Collects the texts and click listeners for a KxxDialog and applies them in build. build inflates
 * the layout, sets it as the content view first and then fills in the views. Each build call makes
 * a new dialog and a new view, so one builder can produce several dialogs with the same settings.
 */
package com.peldario.base.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.peldario.base.core.R;

public class KxxDialogBuilder{
    /**
     * Because of the empty-string defaults, an unset text clears the layout's text rather than
     * keeping any text the layout provides.
     */
    private String title = "", msg = "", leftBtnText = "", rightBtnText = "";
    private View.OnClickListener leftClickListener, rightClickListener;
    private Context mContext;

    public KxxDialogBuilder(Context context){
        mContext = context;
    }

    public KxxDialogBuilder setTitle(String title){
        this.title = title;
        return this;
    }

    public KxxDialogBuilder setMsg(String msg){
        this.msg = msg;
        return this;
    }

    public KxxDialogBuilder setLeftBtnText(String leftBtnText){
        this.leftBtnText = leftBtnText;
        return this;
    }

    public KxxDialogBuilder setRightBtnText(String rightBtnText){
        this.rightBtnText = rightBtnText;
        return this;
    }
    public KxxDialogBuilder setLeftBtnClickListener(View.OnClickListener clickListener){
        this.leftClickListener = clickListener;
        return this;
    }
    public KxxDialogBuilder setRightBtnClickListener(View.OnClickListener clickListener){
        this.rightClickListener = clickListener;
        return this;
    }
    public KxxDialog build(){
        View layout = LayoutInflater.from(mContext).inflate(R.layout.kxxdialog_view_layout,null);
        KxxDialog kxxDialog = new KxxDialog(mContext, R.style.default_dialog);
        kxxDialog.setContentView(layout);
        kxxDialog.setTitle(title);
        kxxDialog.setMsg(msg);
        kxxDialog.setLeftBtnText(leftBtnText);
        kxxDialog.setRightBtnText(rightBtnText);
        // KxxDialog ignores null listeners. An unset left listener therefore keeps the default
        // dismiss, and an unset right one leaves no listener set from code.
        kxxDialog.setLeftClickListener(leftClickListener);
        kxxDialog.setRightClickListener(rightClickListener);
        return kxxDialog;
    }


}
