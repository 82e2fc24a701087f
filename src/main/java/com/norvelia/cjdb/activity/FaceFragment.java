/*
 * Copies the client's face map keys into a list and builds one GridView per page of FACE_NUM faces
 * inside a JazzyViewPager, with a dot indicator. Each grid's item listener edits the EditText
 * given through setMsgEt. A face cell inserts the face's text as a spannable at the cursor, and
 * the cell at position FACE_NUM deletes backwards. setMsgEt has to be called before the first tap,
 * because both paths use msgEt. Key positions in the list map page and cell to a face, so that
 * list order must match what FaceAdapter draws.
 */
package com.norvelia.cjdb.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.norvelia.adapter.FaceAdapter;
import com.norvelia.adapter.FacePageAdeapter;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientContext;
import com.norvelia.service.ClientController;
import com.norvelia.utils.FaceUtils;
import com.norvelia.widget.pageindicator.CirclePageIndicator;
import com.norvelia.widget.pageindicator.JazzyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板 (分享, 评论, 转发界面的 fragment_face): 和聊天界面的表情面板一样分页显示表情,
 * 点击一个表情就把它的 "[名称]" 文字插入 setMsgEt 给的输入框的光标处, 框里显示为表情图片;
 * 每页最后一格是退格键.
 */
public class FaceFragment extends Fragment {

	/**
	 * Held only to read the face map when the view is created.
	 */
	private ClientController controller;
	private JazzyViewPager faceViewPager;
	private CirclePageIndicator indicator;
	private EditText msgEt;
	private List<String> faceKeys;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		controller = ClientController.getController(getActivity());
		View view = inflater.inflate(R.layout.fragment_face_panel, container, false);
		faceKeys = new ArrayList<String>();
		// The list is built in the map's key iteration order, and index page * FACE_NUM + position
		// picks a key from it.
		faceKeys.addAll(controller.getClientContext().getFaceMap().keySet());
		faceViewPager = (JazzyViewPager) view.findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		initFacePage();
		return view;
	}

	/**
	 * 表情插入的输入框.
	 */
	public void setMsgEt(EditText msgEt) {
		this.msgEt = msgEt;
	}

	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// 每页 FACE_NUM 个表情
		int pages = (faceKeys.size() + ClientContext.FACE_NUM - 1) / ClientContext.FACE_NUM;
		for (int i = 0; i < pages; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		// 表情页数小圆点
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 一页表情的网格.
	 */
	private GridView getGridView(final int page) {
		GridView gv = new GridView(getActivity());
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(getActivity(), page));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position FACE_NUM is the cell just past the page's faces.
				if (position == ClientContext.FACE_NUM) {// 退格
					// getSelectionStart returns −1 when there is no cursor, and then selection > 0
					// fails and nothing is deleted.
					int selection = msgEt.getSelectionStart();
					String text = msgEt.getText().toString();
					if (selection > 0) {
						// 光标前是 "]" 时把整个表情文字一起删掉
						int start = text.lastIndexOf("[", selection - 1);
						if (text.charAt(selection - 1) == ']' && start >= 0
								&& faceKeys.contains(text.substring(start, selection))) {
							msgEt.getText().delete(start, selection);
						} else {
							msgEt.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// 最后一页表情不满时, 空格子不插入
					int count = page * ClientContext.FACE_NUM + position;
					if (count < faceKeys.size()) {
						int index = msgEt.getSelectionStart();
						// With no cursor, the face is appended at the end of the text.
						if (index < 0) {
							index = msgEt.getText().length();
						}
						msgEt.getText().insert(index, FaceUtils
								.convertNormalStringToSpannableString(getActivity(),
										faceKeys.get(count)));
					}
				}
			}
		});
		return gv;
	}

	/**
	 * 网格只消费 MOVE, 表情页不在网格里滚动, 点击仍能到达 item 监听.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only MOVE events are consumed; DOWN and UP pass through.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

}
