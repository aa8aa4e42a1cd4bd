/*
 * Holds one phone contact's name, number, sort key and search key; matchesQuery decides whether a
 * search string hits any of them.
 */
package com.ralnozo.sjtvim.contacts.model;

import android.annotation.SuppressLint;

public class Contact {
    /**
     * 用户名
     */
    private String displayName;
    
    /**
     * 电话号码
     */
    private String phoneNumber;
    
    /**
     * 排序key
     */
    private String sortKey;
    private int contactId;

    /**
     * 检索 key
     */
    private String searchKey = "";


    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

  

    public void setSearchKey(String searchKey) {
        try {
            // Spaces are removed so the key can be matched against space-free queries. A null
            // argument throws here, the exception is caught, and null is stored.
            searchKey = searchKey.replaceAll(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.searchKey = searchKey;
    }
    
    
    /**
     * 是否包含某个关键字
     */
    @SuppressLint("DefaultLocale")
    public boolean matchesQuery(String query) {
        boolean ok = false;
        try {
            // A query matches if, with its spaces removed, it is a substring of the name (as
            // written or without spaces), the number, or the search key (as stored, upper-cased or
            // lower-cased). The query itself keeps its case, so "ZHANG" and "zhang" both match
            // "zhangsan" but "Zhang" does not. Any exception, such as one from a null number,
            // makes the result false.
            query = query.replaceAll(" ", "");
            if ((displayName != null && (displayName.contains(query) || displayName.replaceAll(" ", "").contains(query))) || phoneNumber.contains(query)
                    || searchKey.contains(query) || searchKey.toUpperCase().contains(query) || searchKey.toLowerCase().contains(query))
                ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }
}
