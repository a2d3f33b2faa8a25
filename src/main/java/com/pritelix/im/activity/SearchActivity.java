/*
 * Searches stored conversations and contacts as the user types, and lists each kind in its own
 * section. Text from the plain search box or from the MaterialSearchView goes through searchConent
 * to searchByDB. That method queries both stores, shows or hides each section by whether it found
 * rows, and rebuilds that section's adapter. Tapping a row opens ChatActivity with the target id,
 * name and action code, then closes this screen. Conversation results live in the datas field,
 * which each search replaces before the adapter is built from it.
 */
package com.pritelix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritelix.im.R;
import com.pritelix.im.adapter.custome.SundayBaseAdapter;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.adapter.custome.SundayViewHolder;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FamilyMessageDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.db.dao.GroupDao;
import com.pritelix.im.manager.ThreadPoolFactory;
import com.pritelix.im.manager.UIHelper;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.ImageUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.SDLog;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    @Bind(R.id.repo_list)
    public SundayRecyclerView sundayRecyclerView;
    @Bind(R.id.search_view)
    public MaterialSearchView mSearchView;
    @Bind(R.id.llChat)
    LinearLayout llChat;
    @Bind(R.id.llContct)
    LinearLayout llContact;
    @Bind(R.id.recyclerSelfContact)
    SundayRecyclerView recyclerSelfContact;
    /**
     * Adapter for conversation matches; it is rebuilt from datas on each search that finds any.
     */
    private SundayBaseAdapter<FCConversation> searChAdapter;
    /**
     * Adapter for contact matches; it is rebuilt on each search that finds any.
     */
    private SundayBaseAdapter<ContactBean> sundayBaseAdapter;
    /**
     * Holds the last submitted query; it is set only on submit and is passed to search.
     */
    private String mCurrentKey;
    /**
     * Language argument for search; view setup sets it to an empty string.
     */
    private String mCurrentLang;
    private Handler handler = new Handler();


    @Override
    protected void initsizeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        // Binds the annotated fields through the generated view binder, so it must run after
        // setContentView or the ids cannot be found.
        ButterKnife.bind(this);
    }

    @Override
    protected void initsizeChildView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("Search");

        mSearchView.setVoiceSearch(false);
        // A plain EditText in the layout also drives the search. Empty text, such as after
        // clearing the box, triggers nothing, so the previous results stay on screen.
        EditText editText = (EditText) findViewById(R.id.edSearch);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // The search view is closed before the query so the result sections
                    // underneath can be seen; typing in the search view itself keeps it open.
                    mSearchView.closeSearch();
                    searchConent(s.toString());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Suggestions come from a string array resource, and both query submits and text changes
        // go to mQueryListener.
        mSearchView.setSuggestions(getResources().getStringArray(R.array.query_suggestions));
        mSearchView.setOnQueryTextListener(mQueryListener);

        // Posted so the search view opens after the current setup pass has run; false asks for no
        // opening animation.
        mSearchView.post(new Runnable() {
            @Override
            public void run() {
                mSearchView.showSearch(false);
            }
        });

        mCurrentLang = "";
    }

    @Override
    protected void initsizeData() {

    }

    public void showNotData() {

    }



    public void diffUtils() {
    }

    public void setSundayRecyclerViewAdapter() {
        // A new adapter is created over the current datas list each time, because searchByDB
        // replaces that list rather than filling it.
        searChAdapter = new SundayBaseAdapter<FCConversation>(this, R.layout.item_search, datas) {
            @Override
            public void convertView(SundayViewHolder holder, final FCConversation fcConversation, int position) {
                setHeaderAndUnReadNumber(holder, fcConversation, position);
                holder.getView(R.id.llSearch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
                        intent.putExtra("contactId",fcConversation.getTargetId());
                        intent.putExtra("nikname", fcConversation.getTarget_name());
                        intent.putExtra("action",fcConversation.getAction());
                        startActivity(intent);
                        // Finishing removes the search screen from the back stack, so leaving the
                        // chat does not return here.
                        finish();
                    }
                });
            }
        };
        sundayRecyclerView.setAdapter(searChAdapter);
    }

    /**
     * Sets only the name text and the avatar, and picks the avatar source by the conversation's
     * action code. Action codes other than 2, 3, 5, 6 and 7 leave the avatar as it was.
     */
    private void setHeaderAndUnReadNumber(SundayViewHolder holder, final FCConversation conversation, int position) {
        final ImageView ivAvator = (ImageView) holder.getView(R.id.ivAvators);
        holder.setText(R.id.tv_names, conversation.getTarget_name());
        if ("2".equals(conversation.getAction())) {
            // For action 2 the contact is read off the main thread on the normal pool. The image
            // load is posted back to the main handler because views may only be touched there, and
            // a missing contact leaves the avatar unchanged.
            ThreadPoolFactory.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    final ContactBean contactBean = ContactDao.getInstance().queryById(conversation.getTargetId());
                    UIHelper.getMainHander().post(new Runnable() {
                        @Override
                        public void run() {
                            if (contactBean != null) {
                                GlideUtils.getRoundImageView(SearchActivity.this, contactBean.getHeadimgUrl(), ivAvator);
                            }
                        }
                    });
                }
            });
        } else if ("5".equals(conversation.getAction())) {
            // For action 5 the lookup runs on the calling thread. Any exception from the load,
            // such as one from a missing record, is caught and leaves the avatar as it was.
            FamilyFriends familyFriends = FamilyFriendsDao.queryById(conversation
                    .getTargetId());
            try {
                GlideUtils.getRoundImageView(SearchActivity.this, familyFriends
                        .getHomeimgUrl(), ivAvator);
            } catch (Exception e) {

            }
        } else if ("6".equals(conversation.getAction())) {
            // Actions 6 and 3 both read the group record. When the group or its image URL is
            // missing they fall back to a fixed default image, a different one for each code.
            GroupBean bean = GroupDao.qurayAllGroupById(conversation.getTargetId());
            if (bean != null && bean.getHeadimgUrl() != null) {
                GlideUtils.getRoundImageView(SearchActivity.this, bean.getHeadimgUrl(), ivAvator);
            } else {
                GlideUtils.getRoundImageView(SearchActivity.this, ImageUtils.getCompreImgUrl("http://203.0.113.10:8888/group1/M00/00/23/ezjwiVi39MyASEN4AAAINk-hUrQ975.png"), ivAvator);
            }

        }else if ("3".equals(conversation.getAction())) {
            GroupBean bean = GroupDao.qurayAllGroupById(conversation.getTargetId());
            if (bean != null && bean.getHeadimgUrl() != null) {
                GlideUtils.getRoundImageView(SearchActivity.this, bean.getHeadimgUrl(), ivAvator);
            } else {
                GlideUtils.getRoundImageView(SearchActivity.this, ImageUtils.getCompreImgUrl("http://203.0.113.10:8888/group1/M00/00/23/ezjwiVi39PCAaiUMAAALBk9VvoM168.jpg"), ivAvator);
            }

        } else if ("7".equals(conversation.getAction())) {
            // Action 7 ignores the target id and shows the user's own family image, unrounded. It
            // does so only when both the record and its URL exist.
            FamilyMessageBean familyMessageBean = FamilyMessageDao.getInstance().queryMyFamilyMsg();
            if (familyMessageBean != null) {
                if (familyMessageBean.getHomeimgUrl() != null) {
                    GlideUtils.getNormal(SearchActivity.this, ImageUtils.getCompreImgUrl(familyMessageBean.getHomeimgUrl()), ivAvator);
                }
            }
        }
    }
    /**
     * Conversation matches of the latest non-empty search. It starts empty and is replaced by the
     * query result, which may be null.
     */
    private List<FCConversation> datas = new ArrayList<>();
    private MaterialSearchView.OnQueryTextListener mQueryListener = new MaterialSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting hides the keyboard and closes the search view so the results show, then
            // stores the key and calls search. Returning true marks the submit as handled.
            hideSoftKeyboard();
            mSearchView.closeSearch();
            MyToast.show(SearchActivity.this, "content: "+query);
            mCurrentKey = query;
            search(mCurrentKey, mCurrentLang);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Every change to the search view's text runs the database search, including clearing
            // it, which searchByDB ignores.
            searchConent(newText);

            return false;
        }
    };

    public void searchConent(String content) {
        searchByDB(content);
    }

    public void searchByDB(String content) {
        // Empty or null text does nothing, so the sections keep whatever the last search showed.
        if (TextUtils.isEmpty(content)) {
        } else {
            SDLog.e("SearchActivity content one : " + content);
            // The chat section is shown and rebuilt when at least one conversation matches. It is
            // hidden otherwise, including when the query returns null.
            datas = FCConversationController.queryByFilter(content);
            if (datas != null && datas.size() > 0) {
                llChat.setVisibility(View.VISIBLE);
                SDLog.e("SearchActivity content: " + datas.size() + " datas:  " + datas.toString());
                setSundayRecyclerViewAdapter();
            }else{
            	llChat.setVisibility(View.GONE);
            }
            
            List<ContactBean> queryContacts = ContactDao.queryByFilter(content);
            // The no-result toast needs both lists to be non-null and empty, so if either query
            // returns null nothing is shown. For example, 0 conversations and 2 contacts hides the
            // chat section, shows no toast and shows the contact section.
            if(datas!=null&&datas.size()==0&&queryContacts!=null&&queryContacts.size()==0){
            	Toast.makeText(this,"没查询到相关信息！",Toast.LENGTH_SHORT).show();
            }
            if(queryContacts!=null&&queryContacts.size()>0){
            	llContact.setVisibility(View.VISIBLE);
            	SDLog.e("SearchActivity content contact；　: " + queryContacts.size() + " datas:  " + queryContacts.toString());
            	sundayBaseAdapter = new SundayBaseAdapter<ContactBean>(SearchActivity.this, R.layout.item_search, queryContacts) {
                    @Override
                    public void convertView(SundayViewHolder holder, final ContactBean contactBean, int position) {
                    	// The avatar is loaded only when the contact has an image URL and the row
                    	// layout has the view; otherwise the view keeps whatever image it had.
                    	ImageView imageView = (ImageView) holder.getView(R.id.ivAvators);
                    	if(contactBean.getHeadimgUrl()!=null&&imageView!=null){
                    		GlideUtils.getRoundImageView(SearchActivity.this,contactBean.getHeadimgUrl(),imageView);
                    	}else{
                    		if(contactBean.getHeadimgUrl()==null){
                    			
                    		}
                    	}
                    	holder.setText(R.id.tv_names, contactBean.getNames());
                    	holder.getView(R.id.llSearch).setOnClickListener(new View.OnClickListener() {
                    		@Override
                    		public void onClick(View v) {
                    			Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
                    			// The numeric user id is sent as a string under action "2", the
                    			// same code the conversation rows resolve through the contact
                    			// store.
                    			intent.putExtra("contactId",String.valueOf(contactBean.getUserid()));
                    			intent.putExtra("nikname", contactBean.getNames());
                    			intent.putExtra("action", "2");
                    			startActivity(intent);
                    			finish();
                    		}
                    	});
                    }
                };
                // A new adapter is set for each search, and notifyDataSetChanged then forces the
                // list to redraw.
                recyclerSelfContact.setAdapter(sundayBaseAdapter);
                sundayBaseAdapter.notifyDataSetChanged();
            }else{
            	llContact.setVisibility(View.GONE);
            }
        }

    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this screen puts no menu entries on the toolbar.
        return true;
    }

    /**
     * Search interface.
     *
     * @param lang       lang type.
     * @param mCurrentKe search keyword.
     */
    private void search(String mCurrentKe, String lang) {
        // Only logs the keyword.
        SDLog.e("SearChContent: " + mCurrentKe);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search view, and only leaves the screen once the view is
        // already closed.
        if (mSearchView.isSearchOpen()) {
            mSearchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


}
