/*
 * Shows the notice details screen from the inform_particulars layout. init registers this activity
 * as the click listener of the image iv_inform_notice_particulars_01, and tapping that image
 * closes the screen with finish, returning to the notice list that started it.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvelia.cjdb.R;

public class Inform_Notice_Particulars extends Activity implements View.OnClickListener{
	//实例化全局变量
	private ImageView iv_inform_notice_particulars_01;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.inform_particulars);
		this.init();
	}
	private void init(){
		iv_inform_notice_particulars_01 = (ImageView) this.findViewById(R.id.iv_inform_notice_particulars_01);
		iv_inform_notice_particulars_01.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_inform_notice_particulars_01:
				this.finish();
				break;
			default:
				break;
		}
	}
}
