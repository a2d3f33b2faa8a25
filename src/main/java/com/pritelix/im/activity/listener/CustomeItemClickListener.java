/*
 * Routes taps on the TitleWindow popup menu to screens by item position, ignoring the ActionItem
 * itself. Position 0 starts CreateChatForType in group-chat mode and 1 starts
 * FamilyFriendSearchActivity to search for the user's own contacts. Position 2 either creates a
 * family or searches family, depending on the stored family id. Position 3 starts DetailsActivity
 * for friend groups and 4 starts the zxing CaptureActivity; any other position does nothing.
 */
package com.pritelix.im.activity.listener;

import android.content.Context;
import android.content.Intent;

import com.pritelix.im.activity.CreateChatForType;
import com.pritelix.im.activity.DetailsActivity;
import com.pritelix.im.activity.FamilyCreatActivity;
import com.pritelix.im.activity.FamilyFriendSearchActivity;
import com.pritelix.im.bean.ActionItem;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.widget.TitleWindow;
import com.pritelix.im.zxing.android.CaptureActivity;

public class CustomeItemClickListener implements TitleWindow.OnItemOnClickListener {

    private Context context;
    private String homeId;

    public CustomeItemClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void OnItemClick(ActionItem item, int position) {
        // Shared intent used only by cases 0 and 3; the other cases build their own intents.
        Intent intent = new Intent();
        // Read again on every tap so a family id saved after this listener was built is still
        // seen; "-1" is the default when nothing is stored.
        homeId = PrefUtils.getString(context, Constants.FAMILY_ID, "-1");
        switch (position) {
            case 0 :
                intent.putExtra("event_groupchat", "event_groupchat");
                intent.setClass(context, CreateChatForType.class);
                context.startActivity(intent);
                break;
            //添加好友
            case 1:
                // The copy constructor only duplicates the inner intent; the search_action value
                // is what sets this case apart from the family search in case 2.
                Intent fromIntent = new Intent(new Intent(context, FamilyFriendSearchActivity.class));
                fromIntent.putExtra("search_action", "search_action_self");
                context.startActivity(fromIntent);
                break;
                //添加家人
            case 2:
                // With no stored family id the user is sent to create a family first; otherwise
                // the same search screen opens with the family search action.
                if (homeId.equals("-1")){
                    Intent toCreat = new Intent(context, FamilyCreatActivity.class);
                    context.startActivity(toCreat);
                }else {
                    Intent fromIntent2 = new Intent(context, FamilyFriendSearchActivity.class);
                    fromIntent2.putExtra("search_action", "search_action_family");
                    context.startActivity(fromIntent2);
                }
                break;
            //群聊
            case 3:
                intent.putExtra("event_groupchat", "event_friend_group");
                intent.setClass(context, DetailsActivity.class);
                context.startActivity(intent);
                break;
            //扫一扫
            case 4:
                Intent openCameraIntent = new Intent(context,CaptureActivity.class);
                context.startActivity(openCameraIntent);
                break;
        }
    }

}
