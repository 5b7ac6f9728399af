/*
 * Dialog whose title, message and two button views are found in the view passed to setContentView.
 * The setters write straight into those views, so setContentView must run first, as
 * KxxDialogBuilder does. show widens the window after showing it, which requires the Context to be
 * an Activity.
 */
package com.peldario.base.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.util.CoolStudyUtil;

public class KxxDialog extends Dialog{
    private Context mContext;
    public TextView titleTextView, msgTextView, leftView, rightView;


    public KxxDialog(Context context){
        this(context, 0);

    }
    public KxxDialog(Context context, int theme){
        super(context, theme);
        mContext = context;
    }

    @Override
    public void setContentView(View view){
        super.setContentView(view);
        titleTextView = (TextView) view.findViewById(R.id.title_tx);
        msgTextView = (TextView)view.findViewById(R.id.msg_tx);
        leftView = (TextView)view.findViewById(R.id.left_btn);
        rightView = (TextView)view.findViewById(R.id.right_btn);


        //防止空指针
        leftView.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View v){
                KxxDialog.this.dismiss();
            }
        });
    }



    /**
     * This overloads Dialog.setTitle with a String parameter and writes to the layout's title
     * view, not to the window title.
     */
    public void setTitle(String title){
       titleTextView.setText(title);
    }

    public void setMsg(String msg){
        msgTextView.setText(msg);
    }

    public void setLeftBtnText(String leftBtnText){
        leftView.setText(leftBtnText);
    }

    public void setRightBtnText(String rightBtnText){
        rightView.setText(rightBtnText);
    }

    public void setLeftClickListener(View.OnClickListener clickListener){
        // A null listener is ignored, so the default dismiss stays in place.
        if (clickListener != null) {
            leftView.setOnClickListener(clickListener);
        }

    }

    public void setRightClickListener(View.OnClickListener clickListener){
        if(clickListener != null) {
            rightView.setOnClickListener(clickListener);
        }
    }

    @Override
    public void show(){
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width comes from CoolStudyUtil.getPixbyPercent with 0.77. The cast throws
        // ClassCastException when the dialog was built from a non-Activity Context.
        params.width = CoolStudyUtil.getPixbyPercent(0.77,(Activity)mContext,0);
        getWindow().setAttributes(params);
    }

}
