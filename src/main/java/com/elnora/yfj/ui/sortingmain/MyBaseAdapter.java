/*
 * Base list adapter that keeps its items in one list and finds items by equals or, failing that,
 * by an id read through reflection. The BaseAdapter callbacks read that same id, so getItemId
 * parses its text as a long.
 */
package com.elnora.yfj.ui.sortingmain;

import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter implements IAdapter<T> {
	/**
	 * Null until setListData runs or a lazy-creating method runs; setListData keeps the caller's
	 * list object itself.
	 */
	List<T> listData;
	
	/**
	 * Requires listData to be set already; unlike addItem, it does not create an empty list.
	 */
	@Override
	public void addListData(List<T> addList) {
		this.listData.addAll(addList);
	}
	
	@Override
	public void addListData(int index, List<T> addList) {
		this.listData.addAll(index, addList);
	}
	
	private List<T> getListDataInternal() {
		if (listData == null) {
			listData = new ArrayList<T>();
		}
		return listData;
	}
	
	/**
	 * Keeps the position: with [A, B, C] and B2 matching B, B is removed at 1 and B2 is inserted
	 * at 1, giving [A, B2, C]; with no match, the item is appended.
	 */
	public void replaceItem(T item) {
		int indexOf = indexOf(item);
		if (indexOf != -1) {
			deleteItem(item);
			addItem(indexOf, item);
		} else {
			addItem(getListDataInternal().size(), item);
		}
	}
	
	public void addItem(int index, T item) {
		getListDataInternal().add(index, item);
	}
	
	/**
	 * Id comparison runs only when equals finds nothing; two null ids match, and items whose id
	 * cannot be read all yield "-1", so they match each other.
	 */
	private int indexOf(T item) {
		int indexOf = getListDataInternal().indexOf(item);
		if (indexOf == -1 ) {
			String id = getItemIdInternal(item);
			List<T> listData = getListDataInternal();
			int size = listData.size();
			for ( int i = 0; i < size; i++ ) {
				T item0 = listData.get(i);
				String itemId0 = getItemIdInternal(item0);
				if ( id == null ? itemId0 == null : id.equals(itemId0) ) {
					return i;
				}
			}
			return -1;
		} else {
			return indexOf;
		}
	}
	
	public void deleteItem( T item ) {
		int indexOf = indexOf(item);
		if (indexOf != -1) {
			getListDataInternal().remove(indexOf);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public int getCount() {
		// Returns 0 while listData is null, because the exception is caught.
		try {
			return this.listData.size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public T getData( int position ) {
		return listData.get(position);
	}
	
	@Override
	public T getItem(int position) {
		try {
			return listData.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Linear scan by position; a null id, or any failure while reading ids, ends with null.
	 */
	public T getItemById(Long id) {
		try {
			T item = null;
			int count = this.getCount();
			for (int i = 0; i < count; i++) {
				if (id.equals(this.getItemId(i))) {
					item = this.getItem(i);
					break;
				}
			}
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Throws NumberFormatException when the id text is null or not numeric.
	 */
	@Override
	public long getItemId(int position) {
		T item = getItem( position );
		return Long.valueOf( getItemIdInternal( item ) );
	}
	
	private String getItemIdInternal(T item) {
		return getId(item);
	}
	
	/** 获取一个实体类 ID */
	public static String getId(Object bean) {
		// Tries a public getId method and keeps a null result as null. Failing that, it reads a
		// public field id as a long. Failing both, it returns "-1" and prints the first error.
		try {
			Method getIdMethod = bean.getClass().getMethod("getId");
			// A numeric id is read as its text, like the id field below.
			return java.util.Objects.toString(getIdMethod.invoke(bean), null);
		} catch (Exception e) {
			try {
				Field f = bean.getClass().getField("id");
				String id = String.valueOf( f.getLong(bean) );
				return id;
			} catch (Exception e1) {
				e.printStackTrace();
				return "-1";
			}
		}
	}
	
    public List<T> getListData() {
        return listData;
    }
    public void setListData(List<T> listData) {
        this.listData = listData;
    }
}
