/*
 * Response holding a list of saved collection items; each CollectionsBean carries the item
 * content, type, id, add time and publisher details, and its publisher-name getter prefers the
 * nickname when one is set.
 */
package com.pritelix.im.bean.response;

import android.text.TextUtils;

import com.pritelix.im.bean.BaseBean;

import java.util.List;

public class ResponseCollections extends BaseBean {

    /**
     * Null until set; the class never creates an empty list.
     */
    private List<CollectionsBean> collections;

    public List<CollectionsBean> getCollections() {
        return collections;
    }

    public void setCollections(List<CollectionsBean> collections) {
        this.collections = collections;
    }

    public static class CollectionsBean {
        private long adddate;
        private int collectionid;
        private String content;
        private String publisherFullname;
        private String publisherHeadimg;
        private int type;
        private String nickname;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public long getAdddate() {
            return adddate;
        }

        public void setAdddate(long adddate) {
            this.adddate = adddate;
        }

        public int getCollectionid() {
            return collectionid;
        }

        public void setCollectionid(int collectionid) {
            this.collectionid = collectionid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPublisherFullname() {
            // Returns nickname whenever it is non-empty, else the stored publisherFullname;
            // TextUtils.isEmpty treats both null and "" as empty. E.g. nickname null and full name
            // "A" gives "A", while nickname "B" gives "B" whatever the full name.
            return TextUtils.isEmpty(getNickname()) ? publisherFullname : getNickname();
        }

        public void setPublisherFullname(String publisherFullname) {
            // While a nickname is non-empty, the value set here is never seen through
            // getPublisherFullname.
            this.publisherFullname = publisherFullname;
        }

        public String getPublisherHeadimg() {
            return publisherHeadimg;
        }

        public void setPublisherHeadimg(String publisherHeadimg) {
            this.publisherHeadimg = publisherHeadimg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
