/*
 * Shows the user's contacts as a list grouped by sort letter, with a letter side bar and shortcut
 * rows that open group, phone, family and new-friend screens. Contacts load from ContactDao into
 * datas, each one gets sort letters from its real name, and the list is sorted with ContactCompare
 * and shown through the inner ContactAdapter, which reads datas directly. Touching the side bar
 * scrolls to the first contact with that letter. An observer that is registered in onResume
 * reloads the list when an "update_nickname_notify" message arrives.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritelix.im.R;
import com.pritelix.im.activity.listener.CustomeItemClickListener;
import com.pritelix.im.bean.ActionItem;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.push.system.SystemObserVerManager;
import com.pritelix.im.push.system.SystemObserserver;
import com.pritelix.im.utils.CharacterParser;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.ContactCompare;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.PinyinUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.pritelix.im.widget.SideBar;
import com.pritelix.im.widget.TitleWindow;

import java.util.Collections;
import java.util.List;

public class ContactActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Bind(R.id.sidrbar)
    public SideBar sideBar;
    @Bind(R.id.dialog)
    public TextView dialog;
    private ContactAdapter contactAdapter;
    private CharacterParser characterParser;
    private ContactCompare pinyinComparator;
    /**
     * Holds the sorted contacts shared with ContactAdapter. It is replaced on each reload and is
     * null when ContactDao returns nothing, in which case the adapter reports zero rows.
     */
    private List<ContactBean> datas;
    private ListView listContact;
    private boolean ifFmy;
    /**
     * Built once in showWindow from initsizeChildView, so showRightWindow relies on that having
     * run first.
     */
    private TitleWindow window;


    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact);
        ButterKnife.bind(this);
    }

    @Override
    protected void initsizeChildView() {
        listContact = (ListView) findViewById(R.id.lv_contact);
        listContact.setOnItemClickListener(this);
        findViewById(R.id.one).setOnClickListener(this);
        findViewById(R.id.twee).setOnClickListener(this);
        findViewById(R.id.three).setOnClickListener(this);
        findViewById(R.id.four).setOnClickListener(this);
        findViewById(R.id.ll_five).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new ContactCompare();
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                Log.e("toast", "datas:" + s);
                // Matches the touched letter's char code against each contact's uppercased first
                // sort character. For example, touching "B" (66) scrolls to the first contact
                // whose sort letters start with B. A result of -1 means no contact matched, and
                // the list stays where it is.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listContact.setSelection(position);
                }

            }
        });

        showWindow();

    }

    @Override
    protected void initsizeData() {
        initUsContact();
    }

    @OnClick(R.id.img_common_back)
    public void close() {
        this.finish();
    }

    private void showWindow() {
        window = new TitleWindow(ContactActivity.this);
        window.addAction(new ActionItem(ContactActivity.this, R.mipmap.abc_main_creat_chat, R.string.start_chat));
        window.addAction(new ActionItem(ContactActivity.this, R.mipmap.abc_main_add_self, R.string.txt_add_self_friend));
        window.addAction(new ActionItem(ContactActivity.this, R.mipmap.abc_main_add_friend, R.string.txt_add_family_friend));
        window.addAction(new ActionItem(ContactActivity.this, R.mipmap.abc_main_friend_grouping, R.string.txt_friend_gouping));
        window.addAction(new ActionItem(ContactActivity.this, R.mipmap.abc_main_san, R.string.sao_sao));
        window.setItemOnClickListener(new CustomeItemClickListener(ContactActivity.this));

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The observer is added on every resume but removed only in onDestroy, so it keeps
        // receiving notifications while the activity is paused.
        SystemObserVerManager.getSystemObserVerManager().addSystemObserver(systemObserserver);
    }

    @OnClick(R.id.imgRightLInfo)
    public void showRightWindow() {
        window.show(findViewById(R.id.imgRightLInfo));
    }

    SystemObserserver systemObserserver = new SystemObserserver() {

        @Override
        public void selfFriendAddNotify(ContactBean user) {
            if (user != null) {
                SDLog.e("ContactFrament SelfFriendAdd " + user.toString());
            }
        }

        @Override
        public void selfOrFamilyFriendDeleteNotify(String[] param) {
            if (param != null) {
                SDLog.e("ContactActivity  Or Delete " + param.toString());
                String tipStr = param[0];
                String nameStr = param[1];
                if ("update_nickname_notify".equals(tipStr)) {
                    SDLog.e("ContactActivity update notify");
                    initUsContact();
                }

            }


        }


    };


    private void initUsContact() {
        datas = ContactDao.getInstance().queryByType();
        if (datas != null) {
            SDLog.e(" Contact Datas Size" + datas.size());
            try {
                for (int i = 0; i < datas.size(); i++) {
                    SDLog.e("ContactFragmen names " + datas.get(i).getNames());
                    // The sort letters come from the real name through PinyinUtils.getLitter.
                    // getView shows them as the section header, and the side bar compares their
                    // first character.
                    datas.get(i).setSortLetters(PinyinUtils.getLitter(datas.get(i).getRealyName()));
                }
                if (pinyinComparator == null) {
                    SDLog.e("ConatctFragment  pinyingCompare is null");
                    pinyinComparator = new ContactCompare();
                }
                // Sorting comes before the adapter is set, because the header logic marks only the
                // first row with a given letter, so rows with the same letter must sit together.
                Collections.sort(datas, pinyinComparator);
                contactAdapter = new ContactAdapter();
                listContact.setAdapter(contactAdapter);
                contactAdapter.notifyDataSetChanged();

            } catch (Exception e) {


            }

        } else {
            // An adapter is still installed when there is no data: getCount then gives 0, and
            // getPositionForSection gives 0 for any letter.
            contactAdapter = new ContactAdapter();
            listContact.setAdapter(contactAdapter);
            contactAdapter.notifyDataSetChanged();

        }

    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_sex:
                intent.setClass(this, FriendGroupActivity.class);

                break;
            case R.id.one:
                intent.setClass(this, FamilyGroupActivity.class);

                break;
            case R.id.twee:
                intent.setClass(this, MyGroupActivity.class);

                break;
            case R.id.three:
                intent.setClass(this, PhoneContactActivity.class);
                break;
            case R.id.four:
                // The FAMILY_IF_CREAT preference is read again on every tap and is false when
                // unset. It chooses between the family friend list and the family creation screen.
                ifFmy = PrefUtils.getBoolean(ContactActivity.this, Constants.FAMILY_IF_CREAT, false);
                if (ifFmy) {
                    intent.setClass(this, FamilyFriendActivity.class);

                } else {
                    intent.setClass(this, FamilyCreatActivity.class);
                }
                break;
            case R.id.ll_five:
                intent.setClass(this, NewFriendsActivity.class);
                break;
        }
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        SystemObserVerManager.getSystemObserVerManager().deleteSystemObserver(systemObserserver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes datas directly, which matches the rows because the adapter reads the
        // same list in the same order.
        ContactBean bean = datas.get(position);
        Intent intent=new Intent(this,ActivityFriendInfo.class);
        // The id is sent as a string under "userInfoid", and the whole ContactBean goes under
        // "put_userid".
        intent.putExtra("userInfoid", String.valueOf(bean.getUserid()));
        intent.putExtra("put_userid", bean);
        startActivity(intent);
    }

    class ContactAdapter extends BaseAdapter {

        @Bind(R.id.ivAvator)
        public ImageView userHea;
        @Bind(R.id.tv_name)
        public TextView userName;
        @Bind(R.id.txtWorld)
        public TextView txtWork;

        @Bind(R.id.checkboxInvited)
        public CheckBox checkBox;


        @Override
        public int getCount() {
            if(datas==null){
                SDLog.e("Contact Adapter is null ================================》》》 shijaidne xianzhdie la! ahaha 都是很正常的名称的过程的建立的起来的设置的啦！  ");
            }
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

            ContactBean bean = datas.get(position);
            // A fresh row is inflated on every call without using convertView, and it is bound
            // into this adapter's fields before they are filled.
            View view = LayoutInflater.from(ContactActivity.this).inflate(R.layout.activity_contact_item, null);
            ButterKnife.bind(this, view);
            checkBox.setVisibility(View.GONE);
            if (bean.getSurname() == null) {
                userName.setText(String.valueOf(bean.getUserid()));
            } else {
                userName.setText(bean.getRealyName());
            }
            if (bean.getHeadimgUrl() != null) {
                GlideUtils.getRoundImageView(ContactActivity.this, bean.getHeadimgUrl(), userHea);

            } else if (bean.getHeadimgUrl() == null) {
                userHea.setImageResource(R.mipmap.abc_factor_icon);
            }

            // The header letter shows only on the first row carrying that letter. For sorted rows
            // A, A, B, position 1 gets section 65, and getPositionForSection(65) returns 0, which
            // is not 1, so the header is hidden there but shown at positions 0 and 2.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                txtWork.setVisibility(View.VISIBLE);
                txtWork.setText(bean.getSortLetters());
            } else {
                txtWork.setVisibility(View.GONE);
            }

            return view;
        }


        /**
         * Returns the first sort character as a char code, so "A" gives 65, or -1 when the contact
         * has no sort letters.
         */
        public int getSectionForPosition(int position) {
            return datas.get(position).getSortLetters() != null ? datas.get(position).getSortLetters().charAt(0) : -1;
        }

        /**
         * Scans in order and returns the first index whose uppercased first sort character equals
         * the code, or -1 if none matches. A contact with null sort letters met during the scan
         * returns 0, and a null list also gives 0.
         */
        public int getPositionForSection(int section) {

            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    String sortStr = datas.get(i).getSortLetters();
                    if (sortStr == null) {
                        return 0;
                    }
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }

                return -1;

            } else {

                return 0;

            }

        }

    }

}
