/*
 * Maps fixed module id strings to the indices 0 to 7 through one static HashMap. The map is filled
 * once, when the class loads, by an anonymous subclass's instance initializer. HashMap.get returns
 * null for an id not listed, and the public field can be changed by any caller.
 */
package com.norvelia.utils;

import java.util.HashMap;

public class HomeIconCode {
	
	public static final String SW_MODULEID="shouwen";

	public static final String FW_MODULEID="fawen";

	public static final String QJ_MODULEID="qingjia";

	public static final String HY_MODULEID="huiyi";

	public static final String GRRC_MODULEID="richeng";

	public static final String YJ_MODULEID="youjian";

	public static final String GZQ_MODULEID="gongzuoquan";

	public static final String ZBB_MODULEID="zhibanbiao";
	
	public static HashMap<String,Integer> HOME_ICON_CODE=new HashMap<String,Integer>(){
		{
			put(SW_MODULEID,0);
			put(FW_MODULEID,1);
			put(QJ_MODULEID,2);
			put(HY_MODULEID,3);
			put(GRRC_MODULEID,4);
			put(YJ_MODULEID,5);
			put(GZQ_MODULEID,6);
			put(ZBB_MODULEID,7);
		}
		
	};
	
	
}
