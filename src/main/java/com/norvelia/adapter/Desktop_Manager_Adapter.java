/*
 * Fills a fixed list of eight desktop entries, each with an icon from ids, a label from names and
 * a SwitchButton whose starting state comes from blan. All three arrays are indexed by row
 * position, so the same index picks a row's icon, label and switch state. names.length sets the
 * row count, and adding an entry means extending each array in the same order.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.activity.view.SwitchButton;
import com.norvelia.cjdb.R;

 public class Desktop_Manager_Adapter extends BaseAdapter {
    /**
     * Icon drawables, one per row, in the same order as names.
     */
    private int[] ids ={ R.drawable.list_15,                            
                            R.drawable.list_1,
                            R.drawable.list_16,
                            R.drawable.list_2,
                            R.drawable.list_3,     
                            R.drawable.list_4,
                            R.drawable.list_5,
                            R.drawable.list_14};
    
    static class ViewHolder{
       	ImageView imageView;
       	TextView textView;
       	SwitchButton endiscard;
       }
    
     private LayoutInflater mInflator;
     /**
      * Row labels. Their count is what getCount returns, so ids and blan need at least this many
      * entries.
      */
     private String[] names = {
    			 "收文管理",
                 "发文管理",
                 "请假管理",
                 "会议通知",
                 "个人日程",
                 "内部邮件",
                 "通知公告",
                 "工作圈"
           };
	/**
	 * Starting switch state by position: only position 0 starts unchecked, and every other entry
	 * is true.
	 */
	private  boolean[] blan={false,true,true,true,true,true,true,true,true};

     public Desktop_Manager_Adapter(Activity parent) {
      mInflator = parent.getLayoutInflater();
      
     }
     @Override
     public int getCount() {
    	 
    	 return names.length;
     }
    
     @Override
     public Object getItem(int position) {
    	 // Returns the position itself rather than a data object.
    	 return position;
     }
    
     @Override
     public long getItemId(int position) {
      
    	 return position;
     }
    
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
     View view;
     final ViewHolder holder;    
    
     if (convertView == null) { 
    	 view = mInflator.inflate(R.layout.desktop_manager_item, null);   
    	 holder=new ViewHolder();
    	 holder.imageView = (ImageView) view.findViewById(R.id.iv_password);             
    	 holder.textView = (TextView) view.findViewById(R.id.tv_password);
    	 holder.endiscard=(SwitchButton) view.findViewById(R.id.endiscard);
    	 view.setTag(holder);
    	 
    	 }    
     else               
    	 {                
    	 view = convertView;                
    	 holder = (ViewHolder) view.getTag();               
    	 } 
     // The switch is set from blan on every bind; the listener below does not write back into
     // blan.
     holder.endiscard.setChecked(blan[position]);
     holder.imageView.setImageResource(ids[position]); 
     holder.textView.setText(names[position]);
     // Each bind installs a new listener on the switch. It sets the switch's checked state to the
     // state the callback reports.
     holder.endiscard.setOnChangedListener(new SwitchButton.OnChangedListener() {
			
			@Override
			public void OnChanged(SwitchButton switchButton, boolean CheckState) {
				if(CheckState)
				{
					holder.endiscard.setChecked(true);
				}
				else{
					holder.endiscard.setChecked(false);
				}

			}
		});
     return view;  
     
     } 
 }
