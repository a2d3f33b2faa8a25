/*
 * Builds a dialog with one text field and two buttons, and hands them to the caller through
 * getters and listener setters. The dialog adds no click behavior of its own, so closing it from
 * either button is up to the caller.
 */
package com.pritelix.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritelix.im.activity.R;

public class UpdateDialog extends Dialog {
    private EditText editNames;
    private Button btnNot,btnYes;
    public UpdateDialog(Context context) {
        super(context);
        inits(context);
    }

    private void inits(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_update_dialog, null);
        editNames = (EditText) view.findViewById(R.id.editNames);
        btnNot = (Button) view.findViewById(R.id.btnNot);
        btnYes = (Button) view.findViewById(R.id.btnYes);
        super.setContentView(view);
    }

    public void setEditHint(String hintName){
        // A null hint is ignored, which leaves the hint from the layout in place.
        if(null!=hintName){
            editNames.setHint(hintName);
        }
    }

    public EditText getEditText(){
        return editNames;
    }

    public Button getBtnNot(){
        return btnNot;
    }

    public Button getBtnYes(){
        return btnYes;
    }

    /**
     * Replaces any listener already on btnYes. The dialog stays open after the click unless the
     * listener dismisses it.
     */
    public void setPositiveListener(View.OnClickListener listener){
        btnYes.setOnClickListener(listener);
    }

    public void setNativeListener(View.OnClickListener listener){
        btnNot.setOnClickListener(listener);
    }
}
