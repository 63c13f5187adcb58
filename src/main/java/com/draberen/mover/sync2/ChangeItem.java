/*
 * Serializable record of one change to a keyed value from a numbered source, with ChangeType NA
 * unless it is built through add or update. Identity is the pair of key and sourceId. Two items
 * with the same key and sourceId are equal whatever their name, value, index or type, which
 * matters when items are kept in sets or map keys.
 */
package com.draberen.mover.sync2;

import android.text.TextUtils;

import java.io.Serializable;

public class ChangeItem implements Serializable {

    public int index;
    public String key;
    public String name;
    public int sourceId;
    public ChangeType type;
    public String value;

    public ChangeItem(int index, int sourceId,String name,String key,String value)
    {
    	type = ChangeType.NA;
    	this.index = index;
    	this.sourceId = sourceId;
    	this.name = name;
    	this.key = key;
    	this.value = value;
    }
    
    /**
     * index stays 0 with this constructor.
     */
    public ChangeItem(int sourceId,String name,String key,String value)
    {
        type = ChangeType.NA;
        this.sourceId = sourceId;
        this.name = name;
        this.key = key;
        this.value = value;
    }
    
    @Override
	public boolean equals(Object o) {
    	// With a null or empty key only the same instance counts as equal.
    	if (TextUtils.isEmpty(key))
    		return this == o;
    	if (!(o instanceof ChangeItem)) {
            return false;
        } else {
        	ChangeItem other = (ChangeItem) o;
            return key.equals(other.key) && sourceId == other.sourceId;
        }
	}

    /**
     * From the key and sourceId that equals compares.
     */
    @Override
    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) * 31 + sourceId;
    }

    public static ChangeItem add(int sourceId,String name,String key,String value)
    {
        ChangeItem item = new ChangeItem(sourceId,name,key,value);
        item.type = ChangeType.ADD;
        return item;
    }

    public static ChangeItem update(int sourceId,String name,String key,String value)
    {
        ChangeItem item = new ChangeItem(sourceId,name,key,value);
        item.type = ChangeType.UPDATE;
        return item;
    }

}
