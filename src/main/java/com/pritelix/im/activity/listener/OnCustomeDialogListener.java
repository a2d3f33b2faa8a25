/*
 * Handles item taps from an AdapterView list by calling one of six MainActivity actions chosen by
 * row position, 0 through 5, and then closing the dialog through dissMiss.
 */
package com.pritelix.im.activity.listener;

import android.view.View;
import android.widget.AdapterView;

import com.pritelix.im.activity.MainActivity;

public class OnCustomeDialogListener implements AdapterView.OnItemClickListener {

    private MainActivity mActivity;

    public OnCustomeDialogListener(MainActivity context) {
        mActivity = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                mActivity.toFamilyAlbumAdd();
                break;
            case 1:
                mActivity.toFriendDynamicAdd();
                break;
            case 2:
                mActivity.toHomeDynamicAdd();
                break;
            case 3:
                mActivity.toChildRecordAdd();
                break;
            case 4:
                mActivity.toChildFirstAdd();
                break;
            case 5:
                mActivity.toSoSo();
                break;

        }
        // Runs after every position, including ones with no matching case, so the dialog closes
        // even when no action fires.
        mActivity.dissMiss();
    }


}
