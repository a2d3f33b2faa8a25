/*
 * Shows stored system messages of selected types as a list of requests, and lets the user accept
 * or delete each one. During data setup, messages from the local message store are filtered by
 * numeric type into datas. They are shown through an anonymous SundayBaseAdapter whose rows fill
 * avatar, name and text, and whose accept button routes by message type to a JSON POST helper.
 * Each reply goes to excuteResult, which on errCode "0000" marks the message status "2", applies
 * per-type local changes, saves the status and redraws the list. A long press opens a confirmation
 * dialog that deletes the message from the store and from the adapter. sundayRecyclerView must
 * already be bound when queryDateFromDb runs.
 */
package com.pritelix.im.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritelix.im.activity.R;
import com.pritelix.im.adapter.custome.SundayBaseAdapter;
import com.pritelix.im.adapter.custome.SundayRecyclerView;
import com.pritelix.im.adapter.custome.SundayViewHolder;
import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.apimodule.GroupRequestManager;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.SearchFriend;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.bean.HomeMemberInfo;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.db.SystemMessaeDao;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.manager.LoginManager;
import com.pritelix.im.push.SystemMsgContentBuilder;
import com.pritelix.im.push.system.SystemObserverable;
import com.pritelix.im.utils.GlideUtils;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.MyToast;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class NewFriendsFragment extends BaseFragment {
    /**
     * Backing list handed to the adapter; queryDateFromDb appends to it, and the accept handlers
     * look items up in it by row position.
     */
    private List<NewFriendMsg> datas = new ArrayList<>();

    /**
     * Built in setAdapter; stays null when the store returns no messages, which is why
     * readlyDelete checks it before removing a row.
     */
    private SundayBaseAdapter<NewFriendMsg> adapter;
    @Bind(R.id.txtBarName)
    public TextView txtnames;
    @Bind(R.id.listNewFriend)
    public SundayRecyclerView sundayRecyclerView;
    @Bind(R.id.rllTitleBar)
    public RelativeLayout relativeLayout;
    private String type;
    private String actionEvent;
    private String invatorto_family;
    private String INVATORTO_FAMILY = "2";

    @Override
    protected int getResourceId() {
        return R.layout.fragment_new_friend;
    }

    @Override
    protected void initalsieChildView(View view) {
        // Fills txtnames, sundayRecyclerView and relativeLayout through the generated binder, so
        // it has to run before any of those fields is used.
        ButterKnife.bind(this, view);
        txtnames.setText(R.string.new_friend);
        relativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
	
    private String actionEvent1;
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	// Reads the optional "action" argument before calling super; a null bundle or a missing
    	// key leaves actionEvent1 null and nothing is logged.
    	Bundle bundle = getArguments();
    	if (bundle!=null) {
    		actionEvent1 = bundle.getString("action");
    		if (actionEvent1 != null) {
    			SDLog.e("NewFriendsFragment action："+ actionEvent1);
			}
		}
    	super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initaliseData() {
        queryDateFromDb();
    }

    /**
     * Loads messages for the local types "9" and "10" and keeps only those of type 1, 2, 13, 14,
     * 17, 27, 28, 29 or 30. It then builds and attaches a new adapter. When the store returns null
     * or an empty list, no adapter is attached and datas is left as it was. If every returned
     * message is filtered out, an adapter is still attached over an empty list.
     */
    private void queryDateFromDb() {
        List<NewFriendMsg> dbDatas = SystemMessaeDao.getInstance().queryAllByLocalType("9", "10");
        if (dbDatas != null && dbDatas.size() != 0) {
            Log.e("tag", "Agree" + dbDatas.toString());
            for (int i = 0; i < dbDatas.size(); i++) {
            	// Example: a stored message of type 28 is added to datas, while one of type 3 is
            	// skipped.
            	if (dbDatas.get(i).getType() == 1
            			|| dbDatas.get(i).getType() == 2
            			|| dbDatas.get(i).getType() == 13
            			|| dbDatas.get(i).getType() == 14
            			|| dbDatas.get(i).getType() == 27
            			|| dbDatas.get(i).getType() == 28
            			|| dbDatas.get(i).getType() == 29
            			|| dbDatas.get(i).getType() == 30
            			|| dbDatas.get(i).getType() == 17) {
            		datas.add(dbDatas.get(i));
				}
            }
            setAdapter();
            sundayRecyclerView.setAdapter(adapter);
        } else {
            Log.e("tag", "DB Data  is null");
        }
    }

    /**
     * Creates a fresh row adapter over datas on each call; the caller still has to pass it to
     * sundayRecyclerView.setAdapter.
     */
    public void setAdapter() {
        adapter = new SundayBaseAdapter<NewFriendMsg>(activity, R.layout.item_fragment_new_friend, datas) {
            @Override
            public void convertView(final SundayViewHolder holder, final NewFriendMsg newFriendMsg, final int position) {
            	final Button btnAgree = (Button) holder.getView(R.id.btnAgree);
            	final TextView txtStatus = (TextView) holder.getView(R.id.txtNewFriendStatus);
                // 设置Header内容
                setHeader(holder, newFriendMsg,position);
                // 设置请求内容
                holder.setText(R.id.txtNewContent, SystemMsgContentBuilder.getContent(newFriendMsg));
                // Captured once per bind for the click handler below, where the branches for 28,
                // 17 and 30 compare this copy.
                final int type = newFriendMsg.getType();
                // Status "2" is the value excuteResult sets after a successful request. After
                // notifyDataSetChanged rebinds the row, the button becomes invisible and the
                // status label shows. A null or different status keeps the button visible and
                // removes the label from layout.
                if (newFriendMsg.getStatus() != null && newFriendMsg.getStatus().equals("2")) {
                	 holder.setViewVisibility(R.id.btnAgree, View.INVISIBLE);
                	 holder.setViewVisibility(R.id.txtNewFriendStatus, View.VISIBLE);
				} else {
                	 holder.setViewVisibility(R.id.btnAgree, View.VISIBLE);
                	 holder.setViewVisibility(R.id.txtNewFriendStatus, View.GONE);
				}
                // Routes the tap by message type. Type 1 goes to the friend request. Types 27 and
                // 28 go to agreeRelationSet with type strings "3" and "2". Type 13 goes to the
                // family-friend request, 17 to the family request and 30 to the family delete.
                // Each branch passes the item found in datas at this row's position.
                holder.getView(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (newFriendMsg.getType() == 1) {
		            		 agreeOrNotAvator(btnAgree, txtStatus,position, datas.get(position));
		            	} else if(newFriendMsg.getType() == 27) {
		            		agreeRelationSet(btnAgree, txtStatus, 2,datas.get(position),"3");
		            	} else if(newFriendMsg.getType() == 13) {
		            		agreeOrNotFamilyFriendAvator(btnAgree, txtStatus, 2,datas.get(position));
		            	} else if(type == 28) {
		            		agreeRelationSet(btnAgree, txtStatus, 2,datas.get(position),"2");
		            	} else if(type == 17) {
		            		agreeOrNotFamilyAvator(btnAgree, txtStatus, 2,datas.get(position));
		            	} else if (type == 30) {
		            		agreeFamilyDelete(datas.get(position),btnAgree, txtStatus);
						}
					}
				});
                // A long press on the row root opens the delete dialog; returning false leaves the
                // event unconsumed.
                holder.getView(R.id.rlParent).setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						readlyDelete(newFriendMsg,position);
						return false;
					}
				});
            }
        };
    }
    
    /**
     * Asks for confirmation before deleting. A null message only shows a delete-failed toast and
     * opens no dialog. On confirm, the row at postion is removed from the adapter only when
     * deleteMsg reports a positive count; otherwise a failure toast shows.
     */
    public void readlyDelete(final NewFriendMsg newFriendMsgs,final int postion) {
    	if (newFriendMsgs == null) {
			Toast.makeText(activity, "删除失败,请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		MaterialDialog dialog = new MaterialDialog.Builder(activity)
				.title("删除提醒")
				.theme(Theme.LIGHT).titleGravity(GravityEnum.CENTER)
				.content("确定删除该请求信息?").positiveText("确定").negativeText("取消")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						// The store is changed first; the list row goes away only when at least
						// one record was deleted, so a failed delete leaves the screen as it was.
						int i = SystemMessaeDao.getInstance().deleteMsg(newFriendMsgs);
						if (i > 0) {
							Toast.makeText(activity, "删除成功!",
									Toast.LENGTH_SHORT).show();
							if (adapter != null) {
								adapter.removeItem(postion);
							}
						} else {
							Toast.makeText(activity, "删除失败!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).build();
		dialog.show();
    }

    /**
     * Sets the name text, using an empty string when fromName is empty, then loads an avatar into
     * imgSelfAvator. For types 1, 27, 28 and 30 the sender's image comes from the local contact
     * record, or from a search by sender id when no record exists. For type 17 the family info is
     * requested with the recipient id, and for all other types with the sender id. Network results
     * arrive asynchronously and are drawn into the same ImageView.
     */
    private void setHeader(SundayViewHolder holder, NewFriendMsg newFriendMsg, final int position) {
        final ImageView selfAvator = (ImageView) holder.getView(R.id.imgSelfAvator);
        // Stays empty for the contact-avatar types, so the family-info request further down is
        // skipped for them. Every other branch sets it from an int id, so it is never empty there.
        String homeId = "";
        if (!TextUtils.isEmpty(newFriendMsg.getFromName())) {
            holder.setText(R.id.txtNewName, newFriendMsg.getFromName());
        } else {
            holder.setText(R.id.txtNewName, "");
        }
        if (newFriendMsg.getType() == 1
        		|| newFriendMsg.getType() == 27
        		|| newFriendMsg.getType() == 28
        		|| newFriendMsg.getType() == 30) {
            // Looks the contact up by the sender id as text; a null result falls back to the
            // network search in the else branch.
            ContactBean contactBean = ContactDao.getInstance().queryLocalAllData(String.valueOf(newFriendMsg.getFrom()));
            if (contactBean != null) {
                GlideUtils.getNormal(activity, contactBean.getHeadimgUrl(), selfAvator);
            } else {
            	HashMap<String,String> params = new HashMap<String, String>();
            	params.put("search", String.valueOf(newFriendMsg.getFrom()));
            	FriendRequesManager.searchFriends(params, LoginManager.getLoginCookie(), new StringCallback() {
					
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
						SearchFriend searchFriend = GsonUtils.parseJson(s, SearchFriend.class);
						// The avatar is set only when errCode is "0000" and the users list is
						// non-empty, and then the first returned user is used.
						if (searchFriend.getErrCode().equals("0000")) {
							if (searchFriend.getUsers() != null && searchFriend.getUsers().size() > 0) {
								ContactBean temanBean = searchFriend.getUsers().get(0);
								if (temanBean != null) {
									GlideUtils.getNormal(activity, temanBean.getHeadimgUrl(), selfAvator);
								}
							}
						}
					}
					
					@Override
					public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
						
					}
				});
            }
        } else if (newFriendMsg.getType() == 17) {
			homeId = String.valueOf(newFriendMsg.getTo());
		} else {
            homeId = String.valueOf(newFriendMsg.getFrom());
        }  
        if (!TextUtils.isEmpty(homeId)) {
            FriendRequesManager.requestFamilyInfo(String.valueOf(homeId), new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    HomeMemberInfo family = GsonUtils.parseJson(s, HomeMemberInfo.class);
                    // The family image is used only when errCode is "0000" and both homeInfo and
                    // its image URL are non-null. Putting the constant first keeps a null errCode
                    // from throwing.
                    if ("0000".equals(family.getErrCode())) {
                        if (family.getHomeInfo() != null) {
                            if (family.getHomeInfo().getHomeimgUrl() != null) {
                                GlideUtils.getNormal(activity, family.getHomeInfo().getHomeimgUrl(), selfAvator);
                            }
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Marks the conversation identified by these two fixed keys as read each time the fragment
        // pauses.
        FCConversationController.markAsRead("22", "primary_key");
    }

    @OnClick(R.id.imgBarleft)
    public void send() {
        // Finishes the hosting activity, not only this fragment; the binder calls it through a
        // debounced click on imgBarleft.
        getActivity().finish();
    }
    

    /**
     * Ignores both views and refreshes every row; the new status then shows because convertView
     * reads the updated message.
     */
    public void changeStatus(Button btnAgree, TextView textView) {
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Accepts a type 30 request, sending the current user id and the sender id (as familyId)
     * through the static overload. The reply goes to excuteResult.
     */
    public void agreeFamilyDelete(final NewFriendMsg newFriendMsg ,final Button btnAgree, final TextView txtStatus) {
    	agreeFamilyDelete(PrefUtils.getUserId(activity), String.valueOf(newFriendMsg.getFrom()), PrefUtils.getCookie(activity), new StringCallback() {
			
			@Override
			public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
				excuteResult(btnAgree, txtStatus, s, newFriendMsg);
			}
		});
    }
    
    /**
     * Posts through GroupRequestManager with the recipient id, the sender id and an agree flag of
     * "1", then hands the reply to excuteResult.
     */
    private void agreeOrNotFamilyGroupAvator(final Button btnAgree, final TextView txtStatus, final int agreeState,final NewFriendMsg newFriendMsg) {

        GroupRequestManager.avatorFamilyGroup(PrefUtils.getUserId(activity), String.valueOf(newFriendMsg.getTo()),
        		String.valueOf(newFriendMsg.getFrom()),PrefUtils.getCookie(activity),"1", new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
            	excuteResult(btnAgree, txtStatus, s, newFriendMsg);
            }
        });
    }
    
    /**
     * Argument order matters here. The sender is passed as the static method's userId and the
     * current user as its toId. The static method then sends the current user as fromId and the
     * sender as toId. types is "3" for type 27 and "2" for type 28.
     */
    private void agreeRelationSet(final Button btnAgree, final TextView txtStatus, final int agreeState, final NewFriendMsg newFriendMsg,String types) {
		agreeRelationSet(String.valueOf(newFriendMsg.getFrom()),PrefUtils.getUserId(activity)
				,types, String.valueOf(newFriendMsg.getIdentity()),"1",PrefUtils.getCookie(activity),
				newFriendMsg.getIdentityValue(),new StringCallback() {
					
					@Override
					public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
						excuteResult(btnAgree, txtStatus, s, newFriendMsg);						
					}
				});
	}
    
    /**
     * Sends a request only when agreeState is 2, which is the value the caller in this class
     * passes. The request body carries the identity field as code, the recipient id as homeid, the
     * sender as friendId, the current user as userId and getApplyuser as applyUser.
     */
    private void agreeOrNotFamilyFriendAvator(final Button btn,final TextView txt,final int agreeState,final NewFriendMsg newFriendMsg) {
        if (agreeState == 2) {
            requestNotFamilyFriend(newFriendMsg.identity, intToStr(newFriendMsg.getTo()),intToStr(newFriendMsg.getFrom()),
                    "1", "hellow", PrefUtils.getUserId(activity),intToStr(newFriendMsg.getApplyuser()), PrefUtils.getCookie(activity), new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        	excuteResult(btn, txt, s, newFriendMsg);
                        }
                    });
        }
    }
    private String intToStr(int number) {
        return String.valueOf(number);
    }

    /**
     * Uses the same agreeState guard. It posts the recipient id as homeId and the sender id as
     * adminId, together with the identity and the current user id.
     */
    private void agreeOrNotFamilyAvator(final Button btn, final TextView txt, final int agreeState, final NewFriendMsg newFriendMsg) {
        if (agreeState == 2) {
            requestNotFamilyAvator(String.valueOf(newFriendMsg.getIdentity()), PrefUtils.getUserId(activity),
            		String.valueOf(newFriendMsg.getTo()), String.valueOf(newFriendMsg.getFrom()),
                    "1", "hellow", PrefUtils.getCookie(activity), new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        	excuteResult(btn, txt, s, newFriendMsg);
                        }
                    });
        }
    }

    private void agreeOrNotGroupAvator(final int agreeState, final NewFriendMsg newFriendMsg) {

    }

    /**
     * Sends the recipient id as userId and the sender id as friendId, with the identity value as
     * code and an agree flag of "1". The reply is handed to excuteResult together with
     * newFriendMsgs.
     */
    private void agreeOrNotAvator(final Button btn, final TextView txt, final int position, final NewFriendMsg newFriendMsgs) {
        PrefUtils.getUserId(activity);
        NewFriendMsg msg = datas.get(position);
            final String cookie = PrefUtils.getCookie(activity);
            SDLog.e("NewFriendsFragment agreeFriend");
            requestAddFriend(newFriendMsgs.getIdentity(), String.valueOf(newFriendMsgs.getTo()), String.valueOf(newFriendMsgs.getFrom()), String.valueOf(1),
                    "hellow",
                    cookie, new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        	excuteResult(btn, txt, s, newFriendMsgs);
                        }
                    });

    }

    /**
     * Puts four string entries into a JSON body and posts it asynchronously, with the session
     * cookie in a cookie header. callback receives the raw response string.
     */
    public void requestAddFriend(String literal, String userId, String friendId, String isAgree, String desc, String cookie, StringCallback callback) {
        SDLog.e("FriendRequestManger:  AgreenAddFriend");
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("friendId", friendId);
        maps.put("userId", userId);
        maps.put("isAgree", isAgree);
        maps.put("code", literal);
        JSONObject jsonObject = new JSONObject(maps);
        OkHttpUtils.post("https://www.im-service.example/api/10011002").headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject.toString()).execute(callback);
    }

    /**
     * Parses the server reply. getString throws when errCode or errMsg is missing, and that
     * exception, like any other here, is caught and only printed. On "0000" the status is set to
     * "2" first, so updateMessageAgree saves it and changeStatus redraws the row with the status
     * label. Any other code shows a retry toast.
     */
    private void excuteResult(final Button btn,final TextView txt, String s, NewFriendMsg newFriendMsg) {
        try {
            JSONObject rpJson = new JSONObject(s);
            String errCode = rpJson.getString("errCode");
            String errMsg = rpJson.getString("errMsg");
            // Example: a reply with errCode "0000" and errMsg "ok" for a type 17 message sets
            // status "2", stores getTo as the family id, saves the message and refreshes the list.
            if ("0000".equals(errCode)) {
                MyToast.show(activity, "请求成功");
                newFriendMsg.setStatus("2");
                // For type 1, a friend parsed from the reply is passed to the system observer.
                // When parsing gives null, the friend is fetched by sender id instead, as it also
                // is when the key is absent.
                if (newFriendMsg.getType() == 1) {

                    // optString returns null when the "friend" key is missing, so the new friend
                    // is then fetched from the server instead.
                    String friendInfo = rpJson.optString("friend", null);
                    if (friendInfo != null) {
                    	ContactBean contactBean = GsonUtils.parseJson(friendInfo, ContactBean.class);
                        if (contactBean != null) {
                            SDLog.e("ServerUserInfo: Agree:  " +  contactBean.toString());
                            SystemObserverable.getSystemObserverable().notifySelfFriendAdd(contactBean);
                        } else {
                            cacheNewFriend(newFriendMsg);
                        }
                    } else {
                        cacheNewFriend(newFriendMsg);
                    }

                } else if (newFriendMsg.getType() == 17) {
                    changgeLocalState(newFriendMsg);
                } else if (newFriendMsg.getType() == 30) {
                    // Type 30 resets local family state: the login family flag, the family
                    // conversations and the family friend tables.
                    clearLocalFamilymsg();
                } else if (newFriendMsg.getType() == 27) {
                    // optString returns null when "literal" is absent, so the status is still saved.
                    String literal = rpJson.optString("literal", null);
                    if (literal != null) {
                        ContactDao.getInstance().updateLiteralNull(newFriendMsg.getFrom(), literal);
                    }
                }
                Log.e("New", "Agree" + newFriendMsg.toString());
                // Saves the updated message after the type-specific work, then every row is
                // redrawn.
                SystemMessaeDao.getInstance().updateMessageAgree(newFriendMsg);
                changeStatus(btn, txt);
            } else {
                MyToast.show(activity, "请求失败，请重试");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器拉取并保存新好友信息
     */
    private void cacheNewFriend(NewFriendMsg newFriendMsg) {
        SDLog.e("NewFriends Agree ");
        // Passes the sender id as text; the fetch and storage happen inside ContactDao.
        ContactDao.getInstance().addFriendFromServer(String.valueOf(newFriendMsg.getFrom()));
    }

    /**
     * @spec 清除家庭相关信息
     */
    private void clearLocalFamilymsg() {
        SDLog.e("RemoveFamily Relation Begin");
        LoginManager.setNoFamily();
        FCConversationController.deleteFamilyConversation();
        LiteDbHelper.newInstance().clearFamilyFriendTables();
    }

    /**
     * The parameters are swapped on the wire: toId is sent as fromId and userId as toId. Example
     * from the type 27 path: with sender 42 and current user 7, the body holds fromId 7, toId 42,
     * type "3" and isAgree "1", plus code and literal.
     */
    public static void agreeRelationSet(String userId,String toId,String type,String code,
    		String isAgree,String cookie,String identityValue, StringCallback callback) {
    	
    	HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("fromId", toId);
		params.put("type", type);
		params.put("toId", userId);
		params.put("code", code);
		params.put("isAgree", isAgree);
		params.put("literal", identityValue);
		JSONObject jsonObject = new JSONObject(params);
		OkHttpUtils.post("https://www.im-service.example/api/10061003")
		.headers("cookie", "__uc_ft_t__________t_____=" + cookie)
		.postJson(jsonObject.toString())
		.execute(callback);
    }

    /**
     * Builds a six-field JSON body and posts it with the same cookie header as the other helpers.
     */
    public static void requestNotFamilyFriend(String code, String homeid, String friendId, String isAgree, String desc,
                                              String userId,String applyUser,  String cookie, StringCallback callback) {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("homeId", homeid);
        maps.put("friendId", friendId);
        maps.put("isAgree", isAgree);
        maps.put("userId", userId);
        maps.put("code", code);
        maps.put("applyuser", applyUser);
        JSONObject jsonObject = new JSONObject(maps);
        OkHttpUtils.post("https://www.im-service.example/api/10041014").headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject.toString()).execute(callback);
    }

    /**
     * isAgree must be non-null because equals is called on it. desc is always put in the body.
     * When isAgree is "0" it is put again as String.valueOf(desc), which differs only when desc is
     * null and then becomes the text "null".
     */
    public static void requestNotFamilyAvator(String identity, String userId, String homeid, String adminid,
                                              String isAgree, String desc, String cookie, StringCallback callback) {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("homeId", homeid);
        maps.put("adminId", adminid);
        maps.put("isAgree", isAgree);
        maps.put("desc", desc);
        maps.put("identity", identity);
        maps.put("userId", userId);
        if (isAgree.equals("0")) {
            maps.put("desc", String.valueOf(desc));
        }
        JSONObject jsonObject = new JSONObject(maps);
        OkHttpUtils.post("https://www.im-service.example/api/10041013").headers("cookie", "__uc_ft_t__________t_____=" + cookie).postJson(jsonObject.toString()).execute(callback);
    }
    
    /**
     * Always sends isAgree "1", and familyId goes out as adminId. The instance overload passes the
     * message sender id there.
     */
    public static void agreeFamilyDelete(String userId,String familyId,String cookie ,StringCallback callback) {
    	HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("userId",String.valueOf(userId));
		params.put("adminId", String.valueOf(familyId));
		params.put("isAgree",String.valueOf("1"));
		JSONObject jsonObject = new JSONObject(params);
		OkHttpUtils.post("https://www.im-service.example/api/10041019")
		.headers("cookie", "__uc_ft_t__________t_____=" + cookie)
		.postJson(jsonObject.toString())
		.execute(callback);		
	}

    /**
     * Stores the message recipient id as the current family id after a successful type 17
     * acceptance.
     */
    private void changgeLocalState(NewFriendMsg newFriendMsg) {
        LoginManager.changeFamilyId(String.valueOf(newFriendMsg.getTo()));
    }

}
