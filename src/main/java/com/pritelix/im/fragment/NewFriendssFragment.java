/*
 * Fragment that is meant to show the new-friends list. It supplies the activity_new_friend layout
 * and binds its views through ButterKnife. It then puts the new-friend string in the bar and hides
 * the title bar. initaliseData has no body, so nothing is loaded into listView here.
 */
package com.pritelix.im.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.activity.R;
import com.pritelix.im.bean.chat.NewFriendMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示新朋友列表
 */
public class NewFriendssFragment extends BaseFragment {
    @Bind(R.id.txtBarName)
    public TextView txtnames;
    private String INVATORTO_FAMILY = "2";
    private String invatorto_family;
    @Bind(R.id.listNewFriend)
    public ListView listView;
    @Bind(R.id.rllTitleBar)
    public RelativeLayout relativeLayout;
    private List<NewFriendMsg> datas = new ArrayList<NewFriendMsg>();

    private String type;

    private String actionEvent, actionEvent1;

    @Override
    protected int getResourceId() {
        return R.layout.activity_new_friend;
    }

    @Override
    protected void initalsieChildView(View mView) {
        // Binding has to come first, because txtnames and relativeLayout stay null until
        // ButterKnife fills them from mView, and the next two lines would fail without them.
        ButterKnife.bind(this, mView);
        txtnames.setText(R.string.new_friend);
        // GONE takes the title bar out of the layout entirely, so it uses no space, not just
        // hidden from view.
        relativeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initaliseData() {

    }
}
