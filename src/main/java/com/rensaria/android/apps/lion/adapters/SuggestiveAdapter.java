/*
 * Shows suggestion strings from a Vector, one TextView per row inflated from suggestive_list.
 * Filtering is handed to a Filter set from outside, so getFilter returns null until setFilter is
 * called. clear, addAll and add change the list directly but do not call notifyDataSetChanged, so
 * an attached list view only shows the change after that is called.
 */
package com.rensaria.android.apps.lion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.rensaria.android.R;

import java.util.Vector;

public class SuggestiveAdapter extends BaseAdapter implements Filterable{

    
    private LayoutInflater inflater = null;
    private Vector<String> suggestiveList = null;
    private Filter suggestiveFilter;
    private Context context;
    
    public SuggestiveAdapter(Context ctxt){
        context = ctxt;
        
        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
        suggestiveList = new Vector<String>();
    }
    
    public SuggestiveAdapter(Context ctxt, String[] list){
        context = ctxt;
        
        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
        suggestiveList = new Vector<String>(); 
        // Copies the array's elements into a new Vector, so later changes to the array do not
        // affect the adapter.
        for(String item : list){
            suggestiveList.add(item);
        }
    }
    
    public int getCount() {
        return null == suggestiveList ? 0 : suggestiveList.size();
    }

    public Object getItem(int position) {
        return null == suggestiveList ? null : suggestiveList.elementAt(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position){return 0;}

    public View getView(int position, View vi, ViewGroup parent) {
        TextView tv;

        if (vi == null)
        { // no view to reuse: inflate a new `TextView`
            // The layout's root must itself be a TextView for this cast to hold.
            tv = (TextView)inflater.inflate(R.layout.suggestive_list, null);
            
            if (null != suggestiveList) {
            	
                tv.setText(suggestiveList.elementAt(position)); // show the list member which corresponds to `position`
            }
        }
        else // reuse the given view
        {
            tv = (TextView)vi;
            tv.setText(suggestiveList.elementAt(position)); // show the list member which corresponds to `position`
        }
        
        return tv;
    }
	
	public void setFilter(Filter filter){
		
		this.suggestiveFilter = filter;
	}
	
	@Override
	public Filter getFilter() {

		return suggestiveFilter;
	}

	public void clear(){
	    
	    suggestiveList.clear();
	}
	
	public void addAll(String[] results){
	    
	    // A null array is ignored; null elements inside it are still added, unlike add, which
	    // skips a null item.
	    if(results != null){
	        
	        for(String item: results){
	            
	            suggestiveList.add(item);
	        }
	    }
	}
	
	public void add(String item){
	    
	    if(item != null){
	        
	        suggestiveList.add(item);
	    }
	}
}
