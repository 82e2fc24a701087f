/*
 * Two small helpers: converting dp to pixels for the current display, and choosing a drawable for
 * a file from its extension.
 */
package com.norvelia.utils;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.norvelia.cjdb.R;

public class CommonUtils {

	public static int dpToPx(Resources res,int dp){
		DisplayMetrics metrics = res.getDisplayMetrics();
		// The float result is truncated, e.g. 10 dp at density 1.5 gives 15, while 3 dp at 1.5
		// gives 4 (4.5 cut down).
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	public static int getFileIconId(String fileName){
		int id = R.drawable.unknow_96;
		if(!TextUtils.isEmpty(fileName)){
			// Matching ignores case, so "REPORT.PDF" gets the pdf icon; a null or empty name, or
			// any extension not listed, keeps the unknown icon.
			fileName = fileName.toLowerCase();
			if(fileName.endsWith(".doc")||fileName.endsWith(".docx")){
				id = R.drawable.doc_96;
			}else if(fileName.endsWith(".xls")||fileName.endsWith(".xlsx")){
				id = R.drawable.xls_96;
			}else if(fileName.endsWith(".ppt")||fileName.endsWith(".pptx")){
				id = R.drawable.ppt_96;
			}else if(fileName.endsWith(".pdf")){
				id = R.drawable.pdf_96;
			}else if(fileName.endsWith(".txt")){
			}
		}
		return id;
	}
	
}
