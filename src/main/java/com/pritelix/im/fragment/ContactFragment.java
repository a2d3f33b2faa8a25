/*
 * Shows contacts as a list grouped by letter, under a header of six navigation entries, with a
 * side letter bar that jumps to the first contact of a touched letter. showFriends loads contacts
 * from ContactDao into datas. It stamps each one with a sort letter from getLitter, sorts them
 * with ContactCompare and installs a fresh ContactAdapter, which reads datas directly. showFriends
 * needs listContact, so it must run after initalsieChildView has found the list. A
 * SystemObserserver, registered in onResume and removed in onDestroy, passes friend additions to
 * addSelfFriend and deletions to removeSelfFriend on the same datas list. The adapter's name
 * filter searches cotyList, a copy filled at load time.
 */
package com.pritelix.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baoyz.actionsheet.R;
import com.pritelix.im.activity.ActivityFriendInfo;
import com.pritelix.im.activity.FamilyCreatActivity;
import com.pritelix.im.activity.FamilyFriendActivity;
import com.pritelix.im.activity.FamilyGroupActivity;
import com.pritelix.im.activity.FriendGroupActivity;
import com.pritelix.im.activity.MyGroupActivity;
import com.pritelix.im.activity.NewFriendsActivity;
import com.pritelix.im.activity.PhoneContactActivity;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.push.system.SystemObserVerManager;
import com.pritelix.im.push.system.SystemObserserver;
import com.pritelix.im.utils.CharacterParser;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.ContactCompare;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.EditTextWithDel;
import com.pritelix.im.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * 通讯录界面
 */

public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener, FriendRequesManager.OnResponseListener, View.OnClickListener {


    /**
     * Letter popup view from the action-sheet library's resources. It is handed to sideBar in
     * initalsieChildView and again on every onResume.
     */
    @Bind(R.id.dialog)
    public TextView dialog;

    @Bind(com.pritelix.im.activity.R.id.sidrbar)
    public SideBar sideBar;


    /**
     * Found by id rather than bound. Because it carries the header view, each list position is one
     * more than the matching index in datas.
     */
    private ListView listContact;
    /**
     * Replaced by a new instance whenever showFriends or addSelfFriend runs.
     */
    private ContactAdapter contactAdapter;
    /**
     * Backing list for the adapter. showFriends replaces this reference with the DAO result, or
     * with an empty list when the DAO returns null.
     */
    private List<ContactBean> datas = new ArrayList<ContactBean>();

    /**
     * Orders contacts by their sort letters. showFriends creates it lazily if it is still null.
     */
    private ContactCompare pinyinComparator;
    private CharacterParser characterParser;

    public  static  final  String  PUT_CONTACT_ID="contactId" ;
    public  static  final String   PUT_NIKNAME="nikname";
    private EditTextWithDel etQuery;

    /**
     * Unfiltered source for the name filter. showFriends appends the whole loaded list on every
     * call, while addSelfFriend and removeSelfFriend change only datas.
     */
    private List<ContactBean> cotyList = new ArrayList<>();
    /**
     * Last query text, written by performFiltering.
     */
    private String searchContent;

    /**
     * Family-created flag, read from preferences on each tap of the fourth header entry.
     */
    private boolean ifFmy;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        SDLog.e("ContactFragment onCreate");
        super.onCreate(savedInstanceState);

    }

    public static void addContact(ContactBean bean) {

    }
    @Override
    protected int getResourceId() {


        return com.pritelix.im.activity.R.layout.fragment_contact;
    }

    public void showNotify() {
    }

    @Override
    public void onStart() {
        super.onStart();
        SDLog.e("ContactFragmetn is OnStart");
    }

    public void closeNotify() {

    }

    @Override
    protected void initalsieChildView(View parentView) {


        // Must run before the sideBar calls below, which would otherwise use unset fields.
        ButterKnife.bind(this, parentView);
        listContact = (ListView) parentView.findViewById(com.pritelix.im.activity.R.id.lv_contact);
        listContact.setOnItemClickListener(this);



        View layout = LayoutInflater.from(getActivity()).inflate(com.pritelix.im.activity.R.layout.common_contact_layout, null);

        // The header is added before any adapter is set. Later, showFriends and addSelfFriend
        // install new adapters under it.
        listContact.addHeaderView(layout);
        listContact.setAdapter(contactAdapter);

        layout.findViewById(com.pritelix.im.activity.R.id.one).setOnClickListener(this);
        layout.findViewById(com.pritelix.im.activity.R.id.twee).setOnClickListener(this);
        layout.findViewById(com.pritelix.im.activity.R.id.three).setOnClickListener(this);
        layout.findViewById(com.pritelix.im.activity.R.id.four).setOnClickListener(this);
        layout.findViewById(com.pritelix.im.activity.R.id.ll_five).setOnClickListener(this);
        layout.findViewById(com.pritelix.im.activity.R.id.ll_sex).setOnClickListener(this);


        // Shared parser that turns names into pinyin, used both for sort letters and for search.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new ContactCompare();
        sideBar.setTextView(dialog);


        //设置右侧触摸监听

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                Log.e("toast", "datas:" + s);
                // The touched letter's char code is the section, so "B" is 66. The lookup returns
                // the index of the first contact whose sort letter starts with B, or 0 if a
                // contact without a sort letter is reached first, or -1 if none matches.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                // -1 means no contact has that letter, so the list does not scroll.
                if (position != -1) {
                    listContact.setSelection(position);
                }

            }
        });
    }


    /**
     * 新增好友时加入列表并重新排序
     */

    public void  addSelfFriend(ContactBean contactBean){

        SDLog.e("Self FriendAdd  "+contactBean.toString());
        // indexOf relies on ContactBean.equals. A contact that is already equal to one in the list
        // is ignored entirely.
        if(-1==datas.indexOf(contactBean)){
            // With a surname the letter comes from getNames; otherwise it comes from the user id
            // as text.
            if(contactBean.getSurname()!=null){
                contactBean.setSortLetters(getLitter(String.valueOf(contactBean.getNames())));
            }else {
                contactBean.setSortLetters(getLitter(String.valueOf(contactBean.getUserid())));
            }

            datas.add(contactBean);
            // Re-sorting and then swapping in a new adapter places the contact in its letter group
            // and recomputes which rows show a letter.
            Collections.sort(datas,pinyinComparator);
            contactAdapter = new ContactAdapter();
            listContact.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Removes each contact whose user id equals the given id, refreshing after each removal. Ids
     * of zero or below are ignored.
     */
    public void  removeSelfFriend(int deleveUserId){
        SDLog.e("ContactFrament is deleteBy ");
        if(deleveUserId>0){
            for(int i=0;i<datas.size();i++){
                if(datas.get(i).getUserid()==deleveUserId){
                    SDLog.e("Contac Fragment delete: "+i);
                  datas.remove(i);
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    private void filterData(CharSequence charSequence) {

        // Filter.filter runs performFiltering on a worker thread, then passes its result to
        // publishResults.
        contactAdapter.getFilter().filter(charSequence);

    }

    @Override
    public void onClick(View v) {

        // One intent serves all six header entries. Its target class is chosen by the tapped
        // view's id, and the activity starts after the switch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case com.pritelix.im.activity.R.id.one:
                //家庭
                intent.setClass(getActivity(), FamilyGroupActivity.class);

                break;
            case com.pritelix.im.activity.R.id.twee:
                intent.setClass(getActivity(), MyGroupActivity.class);


                break;
            case com.pritelix.im.activity.R.id.three:

                intent.setClass(getActivity(), PhoneContactActivity.class);

                break;
            case com.pritelix.im.activity.R.id.four:
                // Defaults to false when unset. Once the flag is true, taps go to
                // FamilyFriendActivity instead of FamilyCreatActivity.
                ifFmy = PrefUtils.getBoolean(getActivity(),Constants.FAMILY_IF_CREAT, false);
                if (ifFmy) {
                    intent.setClass(getActivity(), FamilyFriendActivity.class);
                } else {
                    intent.setClass(getActivity(), FamilyCreatActivity.class);
                }
                break;
            case com.pritelix.im.activity.R.id.ll_five:
                //新朋友
                intent.setClass(getActivity(), NewFriendsActivity.class);

                break;
            case com.pritelix.im.activity.R.id.ll_sex:
                intent.setClass(getActivity(), FriendGroupActivity.class);
                break;

        }
        startActivity(intent);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initalizeChildView();
    }

    private void initalizeChildView() {
        initEvent();
    }

    private void initEvent() {


    }

    private void jumpActivity() {
        // Finishes the host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    protected void initaliseData() {

        // "no" is the fallback when no login id is stored. showFriends receives the value, but
        // ContactDao.queryByType takes no user id.
        String userId = PrefUtils.getString(getActivity(), Constants.LOING_USER_ID, "no");

        showFriends(userId);



    }



    @Override
    public void onResume() {
        SDLog.e("ContactFragment OnResume");
        // Registered on each resume and removed only in onDestroy, so add and delete notifications
        // still reach the list while the fragment is paused.
        SystemObserVerManager.getSystemObserVerManager().addSystemObserver(systemObserserver);
        sideBar.setTextView(dialog);
        String cookieSessionId=PrefUtils.getString(getActivity(),"COOKIE","");




        super.onResume();
    }

    SystemObserserver systemObserserver = new SystemObserserver() {

        @Override
        public void selfFriendAddNotify(ContactBean contactBean) {
            // Null beans are dropped without logging.
            if(contactBean != null){

                SDLog.e("ContactFrament SelfFriendAdd "+ contactBean.toString());
                addSelfFriend(contactBean);
            }
        }

        @Override
        public void selfOrFamilyFriendDeleteNotify(final String[] content) {

            if (null != content) {
                SDLog.e("SelfFriendAdd Or Delete " + String.valueOf(content));
                // content must have at least two entries: an option code, then the user id as
                // decimal text. A shorter array throws ArrayIndexOutOfBoundsException.
                String option = content[0];
                String deleted = content[1];

                // Only option "2" removes a contact, so {"2", "15"} removes user 15.
                // Integer.valueOf throws NumberFormatException on a non-numeric id.
                if ("2".equals(option)) {
                    removeSelfFriend(Integer.valueOf(deleted));
                }



            }

        }
    };

    public void showFriends(final String friends) {

        ContactDao contactDao = ContactDao.getInstance();
        // Replaces the datas reference itself. The adapter, the handlers and onItemClick all read
        // this new list afterwards.
        datas = contactDao.queryByType();

        if (null != datas) {
            SDLog.e(" Contact Datas Size"+datas.size());
            try {


                for (int i = 0; i < datas.size(); i++) {
                    SDLog.e("ContactFragmen names "+datas.get(i).getNames());
                    // A null or empty name gives a null sort letter. getSectionForPosition then
                    // returns -1 for it, and getPositionForSection stops at it with 0.
                    datas.get(i).setSortLetters(getLitter(datas.get(i).getNames()));
                }






                // Copied before sorting, so cotyList keeps the DAO's order and filter results
                // follow that order.
                cotyList.addAll(datas);


                if(pinyinComparator==null){
                    SDLog.e("ConatctFragment  pinyingCompare is null");
                    pinyinComparator=new ContactCompare();
                }
                // An exception anywhere in this block is caught and ignored, which leaves
                // whichever adapter was installed before.
                Collections.sort(datas,pinyinComparator);
                contactAdapter = new ContactAdapter();
                listContact.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

        }else{
            SDLog.e("ContactFramgent  contact is dartas is null");
            // An empty list keeps getView and getItem within bounds and leaves only the header on
            // screen.
            datas = new ArrayList<ContactBean>();
            contactAdapter = new ContactAdapter();
            listContact.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();

        }


    }

    /**
     * Reads the fragment's datas on every call. Changing datas and calling notifyDataSetChanged is
     * therefore how rows update.
     */
    class ContactAdapter extends BaseAdapter {

        /**
         * Created on first use by getFilter and reused after that.
         */
        private NameFilter filter;
        /**
         * Set by ButterKnife.bind inside getView, so these fields refer to the row being built
         * only during that call.
         */
        @Bind(com.pritelix.im.activity.R.id.tv_name)
        public TextView userName;
        @Bind(com.pritelix.im.activity.R.id.ivAvator)
        public ImageView userHea;
        @Bind(com.pritelix.im.activity.R.id.txtWorld)
        public TextView txtWork;

        @Bind(com.pritelix.im.activity.R.id.checkboxInvited)
        public CheckBox checkBox;

        @Override
        public int getCount() {
            if(datas==null){
                SDLog.e("Contact Adapter is null ================================》》》 shijaidne xianzhdie la! ahaha 都是很正常的名称的过程的建立的起来的设置的啦！  ");

            }
            // Returns 0 while datas is null, so the list shows only its header.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the index into datas, which onItemClick uses to fetch the contact.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactBean contact = datas.get(position);


            // A new row is inflated on every call and convertView is not reused. Binding then
            // points the four fields at that new row.
            View mainView = LayoutInflater.from(getActivity()).inflate(com.pritelix.im.activity.R.layout.activity_contact_item, null);
            ButterKnife.bind(this, mainView);
            // The invite checkbox is hidden on every row of this list.
            checkBox.setVisibility(View.GONE);
            // A contact without a surname shows its user id; otherwise the surname and name are
            // joined.
            if(contact.getSurname()==null){
                userName.setText(String.valueOf(contact.getUserid()));
            }else{
                userName.setText( String.valueOf(contact.getSurname()+contact.getName()));
            }

            if (contact.getHeadimgUrl() != null) {

                 // With a URL the avatar loads through GlideUtils as a round image; without one a
                 // bundled icon is shown.
                 GlideUtils.getRoundImageView(activity, contact.getHeadimgUrl() , userHea);



            } else if (contact.getHeadimgUrl() == null) {
                userHea.setImageResource(com.pritelix.im.activity.R.mipmap.abc_factor_icon);
            }
            int section = getSectionForPosition(position);

            // The letter shows only on the first row of a group. With sort letters A, A, B, row 1
            // has section 65 whose first position is 0, so it is hidden; row 2 has section 66
            // whose first position is 2, so it shows "B".
            if (position == getPositionForSection(section)) {
                txtWork.setVisibility(View.VISIBLE);

                txtWork.setText(contact.getSortLetters());
            } else {
                txtWork.setVisibility(View.GONE);
            }


            return mainView;
        }

        /**
         * Returns the char code of the first sort letter, so "M" gives 77. A contact without a
         * sort letter gives -1.
         */
        public int getSectionForPosition(int position) {

            if (datas.get(position).getSortLetters() != null) {

                return (int) datas.get(position).getSortLetters().charAt(0);
            } else {
                return -1;
            }

        }

        /**
         * Scans datas in order. It returns the first index whose upper-cased sort letter equals
         * section, 0 at the first contact lacking a sort letter or when datas is null, and -1 when
         * nothing matches.
         */
        public int getPositionForSection(int section) {
            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {


                    String sort = datas.get(i).getSortLetters();
                    if (sort == null) {
                        return 0;
                    }

                    char firstChar = sort.toUpperCase().charAt(0);
                    if (firstChar == section) {

                        return i;
                    }
                }
            } else {

                return 0;
            }
            return -1;
        }


        public Filter getFilter() {

            if (filter == null) {
                filter = new NameFilter();
            }
            return filter;
        }

        private class NameFilter extends Filter {

            /**
             * 执行过滤操作
             *
             * @param constraint 用于过滤的字符chars
             * @return 返回过滤结果
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


                // Saves the query text in the fragment's searchContent.
                searchContent = constraint.toString();
                FilterResults filterResults = new FilterResults();
                List<ContactBean> mfilterDatas = new ArrayList<>();
                // An empty query returns cotyList itself rather than a copy.
                if (constraint == null || constraint.length() == 0) {
                    mfilterDatas = cotyList;
                } else {
                    mfilterDatas.clear();
                    ContactBean contact;
                    for (int i = 0; i < cotyList.size(); i++) {
                        contact = cotyList.get(i);

                        // Matching ignores case. A contact matches if its name contains the query
                        // or its pinyin starts with it, so "ZH" matches a name whose pinyin begins
                        // "zhang". getNames must not be null here.
                        if (contact.getNames().toUpperCase().indexOf(searchContent.toString().toUpperCase()) != -1
                                || characterParser.getSelling(contact.getNames()).toUpperCase().startsWith(searchContent.toString().toUpperCase())) {
                            SDLog.e("contact datas" + cotyList.get(i));
                            mfilterDatas.add(cotyList.get(i));

                        }
                    }
                }
                filterResults.values = mfilterDatas;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }
        }


    }
    /**
     * 取汉字拼音的首字母
     *
     * @param name
     * @return
     */
    private String getLitter(String name) {
        // Returns null for a null or empty name, and the name unchanged when its pinyin is empty.
        // Otherwise it returns the upper-cased first pinyin letter, with "#" outside A–Z: pinyin
        // "wang" gives "W", and "8ball" gives "#".
        String str = name;


        String sortString = "";
        if (TextUtils.isEmpty(str)) {


            return null;
        } else {

            // Created here if it is still null, so sort letters can be computed even before
            // initalsieChildView sets the parser.
            if (characterParser == null) {
                characterParser = CharacterParser.getInstance();
            }
            String pinyin = characterParser.getSelling(str);
            if (pinyin.length() == 0) {
                return str;
            }
            sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase();
            } else {
                sortString = "#";

            }

            str = sortString;
            return str;
        }


    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because of the header, parent's adapter wraps ours. HeaderViewListAdapter returns -1 for
        // header rows, which are skipped, and otherwise returns our getItemId, the datas index.
        int position1 = (int) parent.getAdapter().getItemId(position);
        if (position1 >= 0) {
            ContactBean contactBean = datas.get(position1);
            Intent intent = new Intent(getActivity(), ActivityFriendInfo.class);
            // The friend screen receives the user id as text and the whole bean.
            intent.putExtra("userInfoid", String.valueOf(contactBean.getUserid()));
            intent.putExtra("put_userid", contactBean);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        SDLog.e("ContactFragment OnPause");

        super.onPause();
    }

    private int MSG_DELETE=1;
    private ContactBean contactid;
    /**
     * Uses the looper of the thread that creates the fragment. Every message, whatever its what
     * value, removes contactid from datas and refreshes the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            datas.remove(contactid);
            contactAdapter.notifyDataSetChanged();
        }
    };
    @Override
    public void onDestroy() {
        // Stops push notifications before the fragment and its views go away.
        SystemObserVerManager.getSystemObserVerManager().deleteSystemObserver(systemObserserver);
        SDLog.e("ContactFragment OnDestroy");
        super.onDestroy();
        // Clears the bound dialog and sideBar fields after super.onDestroy.
        ButterKnife.unbind(this);

    }

    @Override
    public void onResPonseCallBack(String action, Response respons, List<ContactBean> datas) {


    }
}
