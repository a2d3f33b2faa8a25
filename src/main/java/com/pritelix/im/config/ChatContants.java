/*
 * Builds the list of actions offered for a chat message of a given type code, each a label paired
 * with a ChatShowFunction.ShowFunction value; a new list is made on every call.
 */
package com.pritelix.im.config;

import com.pritelix.im.bean.ChatShowFunction;

import java.util.ArrayList;
import java.util.List;

public class ChatContants {
    public static final int ISAT = 1;
    public static final int NOAT = 0;

    /**
     * Type 1 gets COPY, TRANSIMIT, DELETE and COLLECT; 2 and 4 the same without COPY; 3 and 5 only
     * DELETE and COLLECT; 6 TRANSIMIT and DELETE. Any other code yields an empty list, never null,
     * and entries keep the order they are added in.
     */
    public static List<ChatShowFunction> getTxtAdapterData(int type) {
        List<ChatShowFunction> mDatas = new ArrayList<>();
        if (type == 1) {
            mDatas.add(new ChatShowFunction("复制", ChatShowFunction.ShowFunction.COPY));
            mDatas.add(new ChatShowFunction("转发", ChatShowFunction.ShowFunction.TRANSIMIT));
            mDatas.add(new ChatShowFunction("删除", ChatShowFunction.ShowFunction.DELETE));
            mDatas.add(new ChatShowFunction("收藏", ChatShowFunction.ShowFunction.COLLECT));
        } else if (type == 2 || type == 4) {
            mDatas.add(new ChatShowFunction("转发", ChatShowFunction.ShowFunction.TRANSIMIT));
            mDatas.add(new ChatShowFunction("删除", ChatShowFunction.ShowFunction.DELETE));
            mDatas.add(new ChatShowFunction("收藏", ChatShowFunction.ShowFunction.COLLECT));
        } else if (type == 3 || type == 5) {
            mDatas.add(new ChatShowFunction("删除", ChatShowFunction.ShowFunction.DELETE));
            mDatas.add(new ChatShowFunction("收藏", ChatShowFunction.ShowFunction.COLLECT));

        } else if (type == 6) {
            mDatas.add(new ChatShowFunction("转发", ChatShowFunction.ShowFunction.TRANSIMIT));
            mDatas.add(new ChatShowFunction("删除", ChatShowFunction.ShowFunction.DELETE));
        }

        return mDatas;
    }
}
