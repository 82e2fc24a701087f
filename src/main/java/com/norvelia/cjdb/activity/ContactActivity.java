package com.norvelia.cjdb.activity;

import android.os.Bundle;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.cjdb.R;

/**
 * 通讯录的一级: 界面由 SubContactFragment 显示, 它从本界面的 intent 读取 title, id, isRoot 和
 * type, 点击机构再打开下一级的 ContactActivity.
 */
public class ContactActivity extends BaseNotifActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
	}

}
