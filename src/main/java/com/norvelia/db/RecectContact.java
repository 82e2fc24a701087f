/*
 * Keeps a capped list of recently used contacts on top of ContactDB, holding up to fifteen rows.
 * set first removes any stored copy with the same id and nickName, so a contact used again moves
 * to a new row instead of appearing twice.
 */
package com.norvelia.db;

import android.content.Context;
import android.util.Log;

import com.norvelia.bean.Contact;

public class RecectContact {

	private ContactDB db;
	private Context context;
	
	public RecectContact(Context context){
		this.context=context;
		this.db=new ContactDB(context);
	}
	public void set(Contact contact) {
		Contact d = db.get(contact.getId(), contact.getNickName());
		if(d != null) {
			db.deleteAll(contact.getId(), contact.getNickName());
		}
		
		int num = db.getCount();
		int id =-1;
		// 最多保留15条，满了就删除最早的一条
		if (num<15) {
			db.insert(contact);
		}else if (num==15) {
			// At exactly 15 rows, the row with the smallest _id, which is the earliest inserted,
			// is deleted first, so the count stays at 15.
			id=db.getId();
			db.deleteAll(id);
			db.insert(contact);	
		}
		int firstId = db.getId();
		Log.e("num=", num+"<<<<<<<<<<<>>>>>>>>>>>>db.getId()="+firstId+">>>"+id);
		
	}
}
