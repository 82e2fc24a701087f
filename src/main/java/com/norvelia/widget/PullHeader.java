package com.norvelia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvelia.cjdb.R;

/**
 * The pull-down header row shared by PullToRefreshListview, XListView and MsgListView, and the
 * pull gesture their onTouchEvent hands it. Its visible height follows the finger; once it is
 * pulled past its full height a release starts a refresh.
 */
public class PullHeader {
	private static final int DONE = 0;// 收起
	private static final int PULL = 1;// 下拉中, 未到位
	private static final int RELEASE = 2;// 已到位, 松开即刷新
	private static final int REFRESHING = 3;// 刷新中

	/** 拉动阻尼: 手指移动 2 像素, 头部长 1 像素 */
	private static final float RATIO = 2f;

	private final View view;
	private final View box;
	private final TextView hintView;
	private final TextView timeView;
	private final ProgressBar progress;
	private final int fullHeight;
	private final int pullText, releaseText, refreshingText;
	private int state = DONE;
	private int visibleHeight = 0;
	private float lastY = -1;
	/** 上次拉动时未满 1 像素的余量 */
	private float pullRest = 0;

	public PullHeader(Context context, int pullText, int releaseText, int refreshingText) {
		this.pullText = pullText;
		this.releaseText = releaseText;
		this.refreshingText = refreshingText;
		view = LayoutInflater.from(context).inflate(R.layout.widgets_pull_header, null);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// ListView 把高度 0 当作 wrap_content, 所以变高的是里层
		box = view.findViewById(R.id.pull_header_box);
		hintView = (TextView) view.findViewById(R.id.pull_header_hint);
		timeView = (TextView) view.findViewById(R.id.pull_header_time);
		progress = (ProgressBar) view.findViewById(R.id.pull_header_progress);
		fullHeight = context.getResources().getDimensionPixelSize(R.dimen.widgets_pull_header_height);
		setState(DONE);
	}

	public View getView() {
		return view;
	}

	/**
	 * Follows a touch on list: a move pulls the header while canPull (the list shows its first
	 * row) and the finger goes down or the header already shows. Returns true when the touch ends
	 * with a release that starts a refresh.
	 */
	public boolean onTouch(ListView list, MotionEvent ev, boolean canPull) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (canPull && (visibleHeight > 0 || dy > 0)) {
				pull(dy);
				list.setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			return visibleHeight > 0 && release();
		}
		return false;
	}

	/** The finger moved dy pixels down (negative: up) while the list is at its top. */
	private void pull(float dy) {
		float target = visibleHeight + pullRest + dy / RATIO;
		setVisibleHeight((int) target);
		pullRest = Math.max(0f, target) - visibleHeight;
		if (state == REFRESHING) {
			return;
		}
		if (visibleHeight == 0) {
			setState(DONE);
		} else if (visibleHeight >= fullHeight) {
			setState(RELEASE);
		} else {
			setState(PULL);
		}
	}

	/** The finger left the list. Returns true when this release starts a refresh. */
	private boolean release() {
		if (state == RELEASE) {
			setState(REFRESHING);
			setVisibleHeight(fullHeight);
			return true;
		}
		if (state == REFRESHING) {
			// 刷新中被多拉出来的部分收回
			setVisibleHeight(Math.min(visibleHeight, fullHeight));
		} else {
			reset();
		}
		return false;
	}

	/** Ends a refresh: the header folds away. */
	public void reset() {
		setState(DONE);
		setVisibleHeight(0);
	}

	public void setTime(CharSequence text) {
		timeView.setText(text);
		timeView.setVisibility(View.VISIBLE);
	}

	private void setVisibleHeight(int height) {
		visibleHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = box.getLayoutParams();
		lp.height = visibleHeight;
		box.setLayoutParams(lp);
	}

	private void setState(int state) {
		this.state = state;
		switch (state) {
		case RELEASE:
			hintView.setText(releaseText);
			progress.setVisibility(View.GONE);
			break;
		case REFRESHING:
			hintView.setText(refreshingText);
			progress.setVisibility(View.VISIBLE);
			break;
		default:
			hintView.setText(pullText);
			progress.setVisibility(View.GONE);
			break;
		}
	}
}
