/*
 * Wraps timeline entries that carry only their picture lists. Its RecordListBean is a separate
 * class from ChildRecordTimeInfo.RecordListBean despite the shared name.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Timeline entries of a child record with their pictures.
 */
public class RecordDesInfo implements Serializable {
    private List<RecordListBean> recordList;

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<RecordListBean> recordList) {
        this.recordList = recordList;
    }

    /**
     * One entry and its pictures.
     */
    public static class RecordListBean implements Serializable {
        /**
         * The element class adds nothing to AttachListBean, but generics are invariant, so this
         * list is not a List<AttachListBean>. It can be passed only where List<? extends
         * AttachListBean> is accepted, or after copying into a new list.
         */
        private List<AttachmentVoListBean> attachmentVoList;

        public List<AttachmentVoListBean> getAttachmentVoList() {
            return attachmentVoList;
        }

        public void setAttachmentVoList(List<AttachmentVoListBean> attachmentVoList) {
            this.attachmentVoList = attachmentVoList;
        }

        /**
         * A picture of an entry; same fields as AttachListBean.
         */
        public static class AttachmentVoListBean extends AttachListBean {
        }
    }
}
