/*
 * Shows the user's friend groups as an expandable list of groups and their members, loaded from
 * the server. notifyFriendGroup posts the user id, and excuteResult turns the reply into groupData
 * and sets a new FriendGroupAdapter that reads groupData directly. Long-pressing a group stores
 * its id in grouId and opens DetailsActivity with the current member ids. A result carrying ids
 * sends an add request for that stored group. Swiping a member row reveals an edit action that
 * sends a delete request. Both requests end in excuteResultss, which on code "0000" messages the
 * handler, and the handler reloads the whole list.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.pritelix.im.R;
import com.pritelix.im.bean.ReponseFriendGroup;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FriendGroupActivity extends BaseActivity {


    /**
     * ButterKnife.bind in initsizeContentView fills these fields, and ButterKnife.unbind in
     * onDestroy sets them back to null.
     */
    @Bind(R.id.expandleList)
    public ExpandableListView friendGroupList;

    @Bind(R.id.txtBarName)
    public TextView txtName;

    @Bind(R.id.btnBarRight)
    public Button btnRigngt;
    /**
     * Replaced only by a non-empty reply in excuteResult, in the same step that sets the adapter,
     * so list callbacks run only once it holds data.
     */
    private List<ReponseFriendGroup.GroupsBean> groupData;

    //长按选中的分组id
    private int grouId;


    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_friendgroup);
        // Binding must follow setContentView, because the views it looks up exist only once the
        // layout is inflated.
        ButterKnife.bind(this);

        txtName.setText("圈子分组");
        btnRigngt.setVisibility(View.VISIBLE);
        btnRigngt.setText("分组管理");


    }

    @Override
    protected void initsizeChildView() {

    }

    @Override
    protected void initsizeData() {

        // The request is asynchronous; the listeners below are attached to the list now and act on
        // whatever adapter excuteResult sets later.
        notifyFriendGroup();

        // Removing the default indicator leaves the arrow to getGroupView, which picks its image
        // from isExpanded.
        friendGroupList.setGroupIndicator(null);

        friendGroupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The long-click position is a flat row index, so it is converted to a packed
                // group and child position first; for example, with group 0 expanded showing two
                // members, flat row 3 is group 1.
                long packed = friendGroupList.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // Returning false for member rows leaves long presses on them unconsumed.
                    return false;
                }
                int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
                showDialogs(groupPosition, groupData.get(groupPosition).getGroupid());

                return true;
            }
        });

        friendGroupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Toast.makeText(FriendGroupActivity.this, "child click" + groupData.get(groupPosition).getUsers().get(childPosition).getFullname(), Toast.LENGTH_SHORT).show();
                jump(groupData.get(groupPosition).getUsers().get(childPosition));

                return false;
            }
        });

    }


    /**
     * Opens a chat only for a positive user id, but closes this screen in every case.
     */
    private void jump(ReponseFriendGroup.GroupsBean.UsersBean usersBean) {

        if (usersBean.getUserid() > 0) {
            ChatActivity.startThis(FriendGroupActivity.this, String.valueOf(usersBean.getUserid()), usersBean.getFullname());
        }

        this.finish();
    }


    private void showDialogs(int postion, int groupId) {

        SDLog.e("Manager FriendGroup ItemPostion" + postion);
        // Stored so onActivityResult, which receives only the picked ids, knows which group to add
        // them to.
        grouId = groupId;
        List<ReponseFriendGroup.GroupsBean.UsersBean> users = groupData.get(postion).getUsers();
        // For a group with no members this is null, so the "put_userid" extra is put as null;
        // otherwise it is an ArrayList, which makes the cast below valid.
        List<Integer> integers = getDataFromData(users);

        Intent intent = new Intent(FriendGroupActivity.this, DetailsActivity.class);
        intent.putIntegerArrayListExtra("put_userid", (ArrayList<Integer>) integers);
        intent.putExtra("event_groupchat", Constants.EVENT_ADD_FRIEND_GROUP);
        // Request code 100 is passed, but onActivityResult decides by resultCode alone.
        startActivityForResult(intent, 100);

    }


    /**
     * Collects the user ids of the given members in list order, for example members with ids 5 and
     * 9 give [5, 9]; a null or empty list gives null instead of an empty list.
     */
    private List<Integer> getDataFromData(List<ReponseFriendGroup.GroupsBean.UsersBean> beens) {

        List<Integer> integers = new ArrayList<>();
        if (beens == null || beens.size() == 0) {

            integers = null;
        } else {

            for (int i = 0; i < beens.size(); i++) {

                integers.add(beens.get(i).getUserid());
            }

        }


        return integers;

    }

    @Override
    public void onClick(View v) {

    }

    @OnClick(R.id.imgBarleft)
    public void close() {
        finish();
    }

    @OnClick(R.id.btnBarRight)
    public void jumpMyOther() {

        jumActivity(ManagerFriendGroupActivity.class);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Constants.RESULT_CODE_ADD_FRIENDGROUP) {
            // The picked ids arrive as one string and are sent to the server unchanged as userIds.
            String userIds = data.getStringExtra("put_group_id");
            addFriendGroup(userIds);

        }
    }


    /**
     * With a null id string only a toast is shown; otherwise the picked ids and the stored grouId
     * are posted, and the reply goes to excuteResultss, which reloads the list on success.
     */
    private void addFriendGroup(String userIds) {

        if (userIds == null) {

            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<Object, Object> paramsEvent = new HashMap<>();
            paramsEvent.put("groupId", String.valueOf(grouId));
            paramsEvent.put("userIds", userIds);

            JSONObject jsonObject2 = new JSONObject(paramsEvent);
            // The session cookie is read from preferences under "COOKIE", defaulting to an empty
            // string.
            String cookie = PrefUtils.getString(this, "COOKIE", "");

            OkHttpUtils
                    .post("https://www.server.example/api/10011018")
                    .tag(this)
                    .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                    .postJson(jsonObject2.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                            excuteResultss(s);
                        }
                    });
        }

    }

    private void notifyFriendGroup() {
        HashMap<Object, Object> params = new HashMap<>();

        // The body carries only the current user id from preferences; the reply is handled on the
        // list view in excuteResult.
        params.put("userId", PrefUtils.getUserId(this));
        JSONObject jsonObject = new JSONObject(params);

        String cookie = PrefUtils.getString(this, "COOKIE", "");


        OkHttpUtils
                .post("https://www.server.example/api/10011017")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                        excuteResult(s);
                    }
                });
    }

    private void excuteResult(String s) {
        // friendGroupList is null after ButterKnife.unbind in onDestroy, so a reply that arrives
        // after the screen is gone is ignored.
        if (friendGroupList == null) {
            return;
        }

        ReponseFriendGroup reponseFriendGroup = GsonUtils.parseJson(s, ReponseFriendGroup.class);

        // A reply that fails to parse or has no groups is only logged, and the previous groupData
        // and adapter stay in place.
        if (reponseFriendGroup == null || reponseFriendGroup.getGroups().size() == 0) {

            Log.e("FriendGroup", "ResponsGroup is null");

        } else {
            groupData = reponseFriendGroup.getGroups();

            // A new adapter is set on every successful load, so the list is rebuilt from the fresh
            // groupData.
            friendGroupList.setAdapter(new FriendGroupAdapter());
        }

    }


    private void deleteChild(int groupId, int userid) {

        // This check reads the stored field grouId, not the groupId argument that is sent in the
        // request.
        if (userid == -1 || grouId == -1) {

            Toast.makeText(this, "删除失败 null", Toast.LENGTH_SHORT).show();

            Log.e("FriendGroupActiv", "GroupId or userId is null please checked it");
            return;
        }

        // The member's id and the group id are posted; the reply goes to the same handler as the
        // add request.
        HashMap<Object, Object> paramsEvent = new HashMap<>();
        paramsEvent.put("userId", String.valueOf(userid));
        paramsEvent.put("groupId", String.valueOf(groupId));


        JSONObject jsonObject2 = new JSONObject(paramsEvent);
        String cookie = PrefUtils.getString(this, "COOKIE", "");

        OkHttpUtils
                .post("https://www.server.example/api/10011019")
                .tag(this)
                .headers("cookie", "__uc_ft_t__________t_____=" + cookie)
                .postJson(jsonObject2.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, Response response) {

                        excuteResultss(s);
                    }
                });

    }

    private void excuteResultss(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            String errCode = jsonObject.getString("errCode");
            // On "0000" a toast is shown and message 0 is sent to the handler, which fetches the
            // groups again; any other code shows the delete-failure toast, and parse errors are
            // caught with nothing shown.
            if (errCode.equals("0000")) {
                Toast.makeText(this, "邀请成功", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);

            } else {
                Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {


        }

    }

    /**
     * Fills childdatas with three fixed lists, index-aligned with the three names initGroupData
     * puts in groupdatas; the adapter reads groupData, not these lists.
     */
    private void initChildData() {

        childdatas = new ArrayList<List<String>>();
        ArrayList<String> beijing = new ArrayList<>();
        beijing.add("国贸");
        beijing.add("双井");
        beijing.add("百环");
        ArrayList<String> chengdu = new ArrayList<>();
        chengdu.add("国贸");
        chengdu.add("双井");
        chengdu.add("百环");
        ArrayList<String> chongqing = new ArrayList<>();
        chongqing.add("沙坪坝");
        chongqing.add("大学城");
        chongqing.add("洋人街");

        childdatas.add(beijing);
        childdatas.add(chengdu);
        childdatas.add(chongqing);
    }


    private void initGroupData() {
        groupdatas = new ArrayList<String>();
        groupdatas.add("北京");
        groupdatas.add("成都");
        groupdatas.add("重庆");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound views, which is what excuteResult checks to drop late replies.
        ButterKnife.unbind(this);
    }

    List<String> groupdatas;
    List<List<String>> childdatas;
    /**
     * The member row whose swipe menu was last fully opened; a row that starts opening closes this
     * one, so one menu stays open at a time.
     */
    private SwipeLayout currentExpandedSwipeLayout;


    /**
     * Serves groups and members straight from groupData by index; ids are plain positions, and
     * hasStableIds is false because the list is replaced on each reload.
     */
    class FriendGroupAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupData.size();
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            return groupData.get(groupPosition).getUsers().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupData.get(groupPosition).getUsers().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // The group row is inflated afresh on each call without reusing convertView; it shows
            // the group name, a member count such as "3人", and an arrow image chosen by
            // isExpanded.
            View view = LayoutInflater.from(FriendGroupActivity.this).inflate(R.layout.activity_friendgroup_iten, null);
            TextView names = (TextView) view.findViewById(R.id.txtNames);
            TextView count = (TextView) view.findViewById(R.id.txtCount);

            count.setText(groupData.get(groupPosition).getUsers().size() + "人");
            ImageView imageView = (ImageView) view.findViewById(R.id.imgFriendGroup);
            names.setText(groupData.get(groupPosition).getGroupname());
            if (isExpanded) {
                imageView.setImageResource(R.mipmap.md_bt);
            } else {
                imageView.setImageResource(R.mipmap.md_rt);
            }
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            // Member rows are reused: on first inflate the found views are cached in a ChildHolder
            // stored as the view's tag, and the swipe mode and right drag edge (the child tagged
            // "Bottom2") are set only then.
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = LayoutInflater.from(FriendGroupActivity.this).inflate(R.layout.friend_group_items, null);
                childHolder.ivChildImage = (ImageView) convertView.findViewById(R.id.ivChildImage);
                childHolder.tvChildTitle = (TextView) convertView.findViewById(R.id.tvChildTitle);
                childHolder.llChildContent = (LinearLayout) convertView.findViewById(R.id.llChildContent);
                childHolder.llEdit = (LinearLayout) convertView.findViewById(R.id.llEdit);
                childHolder.llUnbind = (LinearLayout) convertView.findViewById(R.id.llUnbind);
                childHolder.mSwipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);

                childHolder.mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                childHolder.mSwipeLayout.addDrag(SwipeLayout.DragEdge.Right, childHolder.mSwipeLayout.findViewWithTag("Bottom2"));
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            if (groupData.get(groupPosition).getUsers().get(childPosition).getHeadimg() != null) {
                GlideUtils.getNormal(FriendGroupActivity.this, groupData.get(groupPosition).getUsers().get(childPosition).getHeadimg(), childHolder.ivChildImage);
            }
            if (groupData.get(groupPosition).getUsers().get(childPosition).getFullname() != null) {
                childHolder.tvChildTitle.setText(String.valueOf(groupData.get(groupPosition).getUsers().get(childPosition).getFullname()));
                if (childHolder.tvChildTitle == null) {

                    Log.e("FriendGroup", "Null");
                }
            }


            // The listener is replaced on each bind, and it captures this call's positions, so it
            // deletes the member currently shown in the row.
            childHolder.llEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("FriendGroup", "delete" + groupData.get(groupPosition).getUsers().get(childPosition).getUserid() + "  " + groupData.get(groupPosition).getGroupid());
                    int userid = groupData.get(groupPosition).getUsers().get(childPosition).getUserid();
                    int grouPId = groupData.get(groupPosition).getGroupid();
                    deleteChild(grouPId, userid);

                }
            });
            childHolder.llUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(FriendGroupActivity.this, "Onclikc unbind", Toast.LENGTH_SHORT).show();
                }
            });

            childHolder.mSwipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Closes the previously opened row with animation as soon as another one
                    // begins opening.
                    if (currentExpandedSwipeLayout != null && currentExpandedSwipeLayout != layout) {
                        currentExpandedSwipeLayout.close(true);
                    }
                }

                @Override
                public void onOpen(SwipeLayout layout) {
                    currentExpandedSwipeLayout = layout;
                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the views found in a member row; getChildView assigns only the image, title, content,
     * edit, unbind and swipe fields.
     */
    class ChildHolder {
        public ImageView ivChildImage;
        public TextView tvChildTitle;
        public LinearLayout llChildContent;
        public LinearLayout llEdit;
        public LinearLayout llChildButton;
        public TextView tvSelectExistDevice;
        public TextView tvAddNewDevice;
        public TextView tvIsOnline;
        public TextView tvComment;
        public LinearLayout llUnbind;
        public SwipeLayout mSwipeLayout;
    }

    /**
     * Any message reloads the friend groups; excuteResultss sends message 0 after a successful add
     * or delete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.e("FriendGroup", "Loading Friends");

            notifyFriendGroup();
        }
    };

}
