/*
 * Lists entrance items from a list of CompositionItemData, recycling row views and binding each
 * one through a CompositionItemHolder stored in the row's tag.
 */
package com.dormetia.odm.kissfit.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.composition.CompositionItemData;
import com.dormetia.odm.kissfit.ui.composition.CompositionItemHolder;

import java.util.ArrayList;

public class MainEntranceAdapter extends BaseAdapter {

    private ArrayList<CompositionItemData> itemDatas = null;
    private LayoutInflater inflater = null;
    private Context context = null;
    
    public MainEntranceAdapter(Context context, ArrayList<CompositionItemData> itemDatas) {
    	
    	this.context = context;
    	this.inflater = LayoutInflater.from(context);
    	this.itemDatas = itemDatas;
    }
    
	@Override
	public int getCount() {
		
		// The count follows the list size, so the list passed to the constructor must not be null.
		return itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CompositionItemHolder holder = null;
		
		// A recycled row keeps its holder in the tag, so only new rows are inflated. init runs for
		// both kinds of row, so stale data is replaced.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.item_main_entrance, null);
			
			holder = new CompositionItemHolder();
			
			convertView.setTag(holder);
		} else {
			
			holder = (CompositionItemHolder) convertView.getTag();
		}

		// Positions are zero-based: position 5 is the sixth row and gets false, while position 6
		// gets true.
		boolean dataValid = true;

		//第5、7、8项的数据标记为无效
		if(position==8||position==7||position==5){
			dataValid = false;
		}


		holder.init(context, convertView, itemDatas.get(position),dataValid);
		
		return convertView;
	}

}
