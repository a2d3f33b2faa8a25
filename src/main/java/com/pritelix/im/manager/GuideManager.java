/*
 * Shows a full-screen guide overlay on the main screen or the family relation diagram, chosen by
 * the activity's runtime type. Both use the same dialog layout and style and differ only in the
 * background image. Tapping the image dismisses the dialog. The main guide shows while the
 * "is_first" preference is false, and nothing here sets it. The relation guide checks
 * "show_realation" and sets it through LoginManager right after showing, so that guide appears
 * once.
 */
package com.pritelix.im.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pritelix.im.activity.FamilyRelationDiagramActivity;
import com.pritelix.im.activity.MainActivity;
import com.pritelix.im.activity.R;
import com.pritelix.im.utils.PrefUtils;

public class GuideManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static GuideManager ourInstance = new GuideManager();

    public static GuideManager getInstance() {
        return ourInstance;
    }

    /**
     * Drawable resources used as each screen's guide image.
     */
    private int main_guide = R.mipmap.main_guides;

    private int relation_guide = R.mipmap.abc_relation;

    private GuideManager() {
    }


    /**
     * An activity of any other type shows nothing.
     */
    public void show(Activity activity) {
        if (activity instanceof MainActivity) { // 如果是主页
            boolean isFirst = PrefUtils.getBoolean(activity, "is_first", false);
            if (!isFirst) {
                final Dialog dialog = new Dialog(activity, R.style.dialog_guide);
                dialog.setContentView(R.layout.main_guide);

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                final ImageView imageView = (ImageView) dialog.findViewById(R.id.imageViewGuide);
                imageView.setBackgroundResource(main_guide);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }


        } else if (activity instanceof FamilyRelationDiagramActivity) {  //如果是关系图
            boolean show_relation = PrefUtils.getBoolean(activity, "show_realation", false);
            if (!show_relation) {
                final Dialog dialog = new Dialog(activity, R.style.dialog_guide);
                dialog.setContentView(R.layout.main_guide);

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                final ImageView imageView = (ImageView) dialog.findViewById(R.id.imageViewGuide);
                imageView.setBackgroundResource(relation_guide);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // The flag is written right after show(), not on dismiss. Leaving the screen
                // without tapping still counts as having seen the guide.
                LoginManager.setRelationViewStatus(true);

            }
        }
    }


}
