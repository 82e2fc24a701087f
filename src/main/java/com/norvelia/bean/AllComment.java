/*
 * Wraps a list of Comments groups that can be filled only through the returned live list.
 */
package com.norvelia.bean;

import java.util.ArrayList;
import java.util.List;

public class AllComment {

	List<Comments> allComment=new ArrayList<Comments>();

	public List<Comments> getAllComment() {
		return allComment;
	}

	
}
