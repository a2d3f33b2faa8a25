/*
 * Filters contacts by a search string through a lazily created shared instance. fileterData keeps
 * each ContactBean whose name contains the filter, or whose CharacterParser.getSelling form starts
 * with it, ignoring case.
 */
package com.pritelix.im.utils;

import com.pritelix.im.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {
    private static ContactHelper helper;

    private ContactHelper(){

    }
    public static ContactHelper getInstance(){
        if (helper==null){
            helper=new ContactHelper();
        }
        return helper;
    }

    public List<ContactBean> fileterData(String filterStr,List<ContactBean> datas){
        List<ContactBean> fileterData = new ArrayList<>();
        if (datas!=null){
            for (ContactBean sortModel : datas){
                String name = sortModel.getNames();
                // For example, filter "an" keeps "Zhang" by the substring test; a null filterStr
                // or name throws NullPointerException.
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
                        || CharacterParser.getInstance().getSelling(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase())) {
                    fileterData.add(sortModel);
                }
            }
        }

        return fileterData;
    }
}
