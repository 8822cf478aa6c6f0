/*
 * Contract for list-backed adapters: append or insert batches, get or replace the whole list, read
 * one item by position, and look one up by its numeric id.
 */
package com.elnora.yfj.ui.sortingmain;

import java.util.List;

public interface IAdapter<T> {
	/** 添加数据 */
	public void addListData(List<T> addList);
	
	public List<T> getListData();
	
	public void setListData(List<T> listData);
	
	/** 添加数据 */
	public void addListData(int index, List<T> addList);
	
	/** 获取指点位置的数据 */
	public T getData(int position);
	
	/** 获取Item */
	public T getItemById(Long id);
}
