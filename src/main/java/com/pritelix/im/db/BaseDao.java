/*
 * Abstract base declaring the lookup, save, delete and batch operations a data access class
 * supplies.
 */
package com.pritelix.im.db;

import java.util.List;

public abstract class BaseDao<T ,F>  {
    /**
     * The method-level <T> hides the class parameter, so the caller's context picks the returned
     * type.
     */
    public abstract <T> T queryById(String id);
    public abstract void addOrUpate(T data);
    public abstract void delete(T data);
    public abstract <T> List<T> queryData(String... param);

    public abstract void addCollections(List<T> chatMsgList);
    public abstract void deleteCollections(List<T> chatMsgList);
}
