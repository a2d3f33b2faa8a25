/*
 * Shows the locally stored family friends in a list and opens a detail screen for a family.
 * initsizeContentView sets the layout, binds the views and sets the bar title. initsizeData loads
 * rows from FamilyFriendsDao into datas, which the inner adapter reads by position and the item
 * click uses to pick a home id. Both the header row and a list item start FamilyFriendMsgActivity,
 * passing a mode string in IF_SEARCH and a home id in FRIEND_HOMEID. excuteResult can swap datas
 * for a parsed server list after storing it locally.
 */
package com.pritelix.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.response.ResponseFamilyFriend;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FamilyFriendActivity extends BaseActivity implements ListView.OnItemClickListener {
    @Bind(R.id.txtBarName)
    public TextView txtBarName;
    @Bind(R.id.btnBarRight)
    public Button btnRight;
    @Bind(R.id.recyclerView)
    public ListView recyclerView;
    @Bind(R.id.circleImageView)
    public ImageView imageView;
    /**
     * Rows shown by the adapter; list positions index straight into it, so it is replaced together
     * with a new adapter.
     */
    private List<FamilyFriends> datas;
    private ArrayList<String> ids;
    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_manager_friendgrou);
        // Must follow setContentView so the bound ids exist in the inflated layout; the bound
        // fields are null before this.
        ButterKnife.bind(this);
        txtBarName.setText("家庭好友");
        if (PrefUtils.getString(this, Constants.FAMILY_IMAGE,"no")!=null){
            GlideUtils.getNormal(this,PrefUtils.getString(this,Constants.FAMILY_IMAGE,"no"),imageView);
        }

    }

    @Override
    protected void initsizeChildView() {

    }

    @Override
    protected void initsizeData() {
        requestFrimyFriend();
    }

    @Override
    public void onClick(View v) {
    }
    @OnClick(R.id.llMyHome)
    public void myHome(){
       // Falls back to "no" when no family id is stored, and that value is still sent as the home
       // id.
       String homeId= PrefUtils.getString(this,Constants.FAMILY_ID,"no");
        Intent intent= new
                Intent(this,FamilyFriendMsgActivity.class);
        // Mode "3" marks the header entry, while a tapped row sends mode "2".
        intent.putExtra(Constants.IF_SEARCH,"3");
        intent.putExtra(Constants.FRIEND_HOMEID,homeId);
        startActivity(intent);
    }
    @OnClick(R.id.imgBarleft)
    public void close(){
        finish();
    }

    /***
     * 查询好友信息
     */
    private void requestFrimyFriend() {
        // Reads only the local store; the adapter built next reads this list through the datas
        // field.
        datas = FamilyFriendsDao.queryByAll();

        recyclerView.setAdapter(new NewFriendAdapter());
        recyclerView.setOnItemClickListener(this);
        ids=new ArrayList<>();
    }

    private void excuteResultss(String s) {
        Log.e("Manager", "haha "+s);
        try{
        JSONObject jsonObject=new JSONObject(s);
            String errcode=jsonObject.getString("errCode");
            if (errcode.equals("0000")){
                MyToast.show(this,"请求成功");
            }else
            {
                MyToast.show(this,"删除失败");
            }

        }catch (Exception e){

        }

    }
    private void excuteResult(String s){
        // If the friend list parses as null, only a toast is shown and the current rows stay.
        ResponseFamilyFriend reponseFriendGroup= GsonUtils.parseJson(s,ResponseFamilyFriend.class);
        if (reponseFriendGroup.getFriends()==null){
            MyToast.show(this,"没有家庭好友");
        }else {
            //添加至本地
            FamilyFriendsDao.addCollections(reponseFriendGroup.getFriends());
            datas= reponseFriendGroup.getFriends();
            // Setting a new adapter makes the list redraw with the replaced rows.
            recyclerView.setAdapter(new NewFriendAdapter());
            recyclerView.setOnItemClickListener(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields through the generated binder's unbind.
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("FamilyFriendActivity", "Item  Click shijaindeixnahzieevngo  ");
        Intent intent= new
                Intent(this,FamilyFriendMsgActivity.class);
        intent.putExtra(Constants.IF_SEARCH,"2");
        // The position maps directly into datas because the adapter's rows are datas in order; the
        // numeric home id is sent as a string.
        intent.putExtra(Constants.FRIEND_HOMEID,String.valueOf(datas.get(position).getHomeid()));
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    class NewFriendAdapter extends BaseAdapter {
        private FamilyFriends friendbean;

        @Override
        public int getCount() {
            // A null list yields zero rows, so the list stays empty until datas is loaded.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call, ignoring convertView, and reuses the conversation
            // item layout with its checkbox and content label hidden.
            View inflate = LayoutInflater.from(FamilyFriendActivity.this).inflate(R.layout.activity_conversation_item, null);

            // friendbean is overwritten on each call, so it only holds the row currently being
            // built.
            friendbean  = datas.get(position);

            ImageView userHea = (ImageView) inflate.findViewById(R.id.mConversationAvatarImg);


            TextView userName = (TextView) inflate.findViewById(R.id.mConversationUsernameLabel);

            TextView userContent = (TextView) inflate.findViewById(R.id.mConversationContentLabel);

            CheckBox checkBox=(CheckBox) inflate.findViewById(R.id.checkboxInvited);
            checkBox.setVisibility(View.GONE);
            userContent.setVisibility(View.GONE);



            userName.setText(friendbean.getHomename());
            if (userName==null){
                MyToast.show(FamilyFriendActivity.this,"username is null");

            }
            Log.e("times", "names"+friendbean.getHomename());
            // The avatar loads only when an image URL is present, and the URL first goes through
            // ImageUtils.getCompreImgUrl.
            if (friendbean.getHomeimgUrl()!=null)
                GlideUtils.getNormal(FamilyFriendActivity.this,ImageUtils.getCompreImgUrl(friendbean.getHomeimgUrl()),userHea);

            return inflate;
        }
    }
}
