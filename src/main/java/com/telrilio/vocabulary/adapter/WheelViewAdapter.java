/*
 * Declares what a wheel view needs from its data: the item count, a view for an index or an empty
 * item (each may reuse convertView), and registering and removing data-set observers.
 */
package com.telrilio.vocabulary.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
 

    public int getItemsCount();

  

    public View getItem(int index, View convertView, ViewGroup parent);

  

    public View getEmptyItem(View convertView, ViewGroup parent);

  
    public void registerDataSetObserver(DataSetObserver observer);

 
    public void unregisterDataSetObserver(DataSetObserver observer);
}
