/*
 * Singleton that wires the four bottom tab frames of an activity's layout to one click handler.
 * init must run before any click or clearBackGround call, because it stores the activity and looks
 * up every frame and icon inside the R.id.bottom view. Each tap first resets all four icons to
 * their default drawables. The information tab then starts MessageFragment through an Intent from
 * the stored activity.
 */
package com.norvelia.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvelia.cjdb.R;
import com.norvelia.fragment.MessageFragment;

import java.util.LinkedList;

public class BottomManager implements View.OnClickListener{
	private Activity activity;
	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static BottomManager instance=new BottomManager();
	private BottomManager(){};
	public static BottomManager getInstance(){
		return instance;
	}
	public FrameLayout fl_work,fl_information,fl_contacts,fl_more;
	public ImageView iv_work,iv_information,iv_contacts,iv_more;
	
	
	/**
	 * Each call rebinds the singleton to the given activity's views, replacing the references from
	 * any earlier call.
	 */
	public void init(Activity activity){
		this.activity=activity;
		View view=activity.findViewById(R.id.bottom);
		
		fl_work=(FrameLayout) view.findViewById(R.id.fl_work);
		fl_information=(FrameLayout) view.findViewById(R.id.fl_information);
		fl_contacts=(FrameLayout) view.findViewById(R.id.fl_contacts);
		fl_more=(FrameLayout) view.findViewById(R.id.fl_more);
		
		iv_work=(ImageView) view.findViewById(R.id.iv_work);
		iv_information=(ImageView) view.findViewById(R.id.iv_information);
		iv_contacts=(ImageView) view.findViewById(R.id.iv_contacts);
		iv_more=(ImageView) view.findViewById(R.id.iv_more);
		
		fl_work.setOnClickListener(this);
		fl_information.setOnClickListener(this);
		fl_contacts.setOnClickListener(this);
		fl_more.setOnClickListener(this);
		
	}
	private LinkedList<Integer> HISTROY=new LinkedList<Integer>();
	@Override
	public void onClick(View v) {
		// Runs before the branch, so every tapped tab starts from the default icon set.
		clearBackGround();
		if(v==fl_work){
			
		}else if(v==fl_information){
			Intent intent=new Intent(activity, MessageFragment.class);
			activity.startActivity(intent);
		}else if(v==fl_contacts){
			
		}
	}
	
	/**
	 * Reads the icon fields, so it depends on init having run.
	 */
	public void clearBackGround(){
		iv_work.setImageResource(R.drawable.work);
		iv_information.setImageResource(R.drawable.information);
		iv_contacts.setImageResource(R.drawable.contacts);
		iv_more.setImageResource(R.drawable.more);
	}
	public void goBlack(){
		if(HISTROY.size()>0){
			if(HISTROY.size()==1){
				
			}
		}
	}

}
