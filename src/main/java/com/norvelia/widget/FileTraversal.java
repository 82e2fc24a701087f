package com.norvelia.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片按文件夹分组：一个文件夹名和它下面的图片路径。
 */
public class FileTraversal {
	// 文件夹名
	public String filename;
	// 文件夹下的图片路径
	public List<String> filecontent = new ArrayList<String>();
}
