/*
 * Fetches the signed-in user's recent conversation list from the server and hands the converted
 * FCConversation list to a Callback. doInBackground starts the request and then blocks on a
 * one-count latch until the request's success or error callback releases it. Before releasing, the
 * success callback runs excuteConversations, which stores the list in a field that doInBackground
 * then returns. onPostExecute passes that result, which may be null, to the Callback.
 */
package com.pritelix.im.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelix.im.apimodule.FriendRequesManager;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.response.ResponseRecentConversation;
import com.pritelix.im.utils.GsonUtils;
import com.pritelix.im.utils.PrefUtils;
import com.pritelix.im.utils.SDLog;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RecentConversationHelpter {
    /**
     * doInBackground waits for the request's reply, so the result is the list that
     * excuteConversations stored from it; it is null when the reply failed or held no sessions.
     */
    public static class SendImageTask extends AsyncTask<Void, Void, List<FCConversation>> {
        private Context mContext;
        private boolean mIsOrig;
        private Callback mCallback;
        private String userid;
        private List<FCConversation> conversations;
        /**
         * Counted down once by either callback branch, so the await in doInBackground returns only
         * after the reply has been handled and conversations is read afterwards.
         */
        private final CountDownLatch replied = new CountDownLatch(1);

        public SendImageTask(Context context,String userids, Callback callback) {
            this.mContext = context;
            this.userid = userids;
            this.mCallback = callback;
        }

        @Override
        protected List<FCConversation> doInBackground(Void... params) {
            initRecentConversation();
            try {
                replied.await();
            } catch (InterruptedException e) {
                // On interruption the thread's interrupt flag is set again, and whatever
                // conversations holds at that moment is returned, possibly null.
                Thread.currentThread().interrupt();
            }
            return conversations;
        }

        private void initRecentConversation() {
            // The response is handled inside the StringCallback, which fills conversations and then
            // releases doInBackground; an error releases it with conversations unchanged.
            FriendRequesManager.getRecentCovnersation(PrefUtils.getUserId(mContext), PrefUtils.getCookie(mContext), new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    // excuteConversations runs before countDown so that the list is stored before
                    // doInBackground is released.
                    excuteConversations(s);
                    replied.countDown();
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    replied.countDown();
                }
            });

        }

        /**
         * A list is stored only when errCode is "0000" and the parsed sessions are non-null. Any
         * parse failure, including a missing errCode key, is printed and leaves conversations
         * unchanged.
         */
        public void excuteConversations(String conent) {
            try {
                boolean errCode = TextUtils.equals(new JSONObject(conent).getString("errCode"), "0000");
                if (errCode) {
                    ResponseRecentConversation recentConversations = GsonUtils.parseJson(conent, ResponseRecentConversation.class);
                    if (recentConversations != null && recentConversations.getSessions() != null) {
                        List<ResponseRecentConversation.SessionsBean> sessions = recentConversations.getSessions();

                        // PushManager converts the server session beans into FCConversation
                        // entries.
                        conversations = PushManager.getInstance(mContext).convertConversation(sessions);
                    } else {
                        SDLog.e("Recent Conversation is null!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(List<FCConversation> conversations) {
            super.onPostExecute(conversations);
            // The callback is called even when the list is null, so receivers must handle a null
            // argument.
            if (mCallback != null) {
                mCallback.sendImage(conversations);
            }
        }
    }

    public interface Callback {
        void sendImage(List<FCConversation> convertFile);
    }
}
