/*
 * Holds the rows of a list adapter in mList and answers count, item and id from it, leaving the
 * row views to subclasses through getExView.
 */
package com.gartezo.xiyike.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class AdapterBase<T> extends BaseAdapter {

    protected List<T> mList = new ArrayList<T>();

    // 保留调用方的list对象,之后addAll可直接刷新
    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the list object itself, so a list passed to setList is emptied for its caller
        // too.
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes whenever rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getExView(position, convertView, parent);
    }

    protected abstract View getExView(int position, View convertView, ViewGroup parent);
}
