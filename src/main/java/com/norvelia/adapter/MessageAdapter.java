/*
 * Binds a chat session's message list to list rows, using a left or right layout by whether a
 * message is incoming and filling each row as a voice clip, image, file or text with emoticons, by
 * message type. Each clickable view carries its list position as a tag, so one shared click
 * listener can find its message and then play or download a clip, open file details or ask the
 * activity to resend. Voice playback state lives in two places: playPosition and each item's play
 * flag. The click handler, the player's completion callback and removeHeadMsg keep those two in
 * step. Download and player callbacks redraw through refresh, which posts to the handler made in
 * the constructor.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvelia.bean.MsgItem;
import com.norvelia.bean.Session;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.ChatActivity;
import com.norvelia.cjdb.activity.FileDetailActivity;
import com.norvelia.db.MessageDB;
import com.norvelia.service.ClientController;
import com.norvelia.thread.DownloadThread;
import com.norvelia.utils.CommonUtils;
import com.norvelia.utils.FileUtils;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.utils.Player;
import com.norvelia.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息msgAdapter
 *
 */
public class MessageAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "MessageAdapter";
	private Activity activity;
	private Session session;

	private List<MsgItem> mMsgList;
	private LayoutInflater mInflater;
	private ImageView playIv = null;
	private ClientController controller;
	/**
	 * Matches the shortest bracketed run of non-whitespace characters, so "[a][b]" gives two
	 * matches, "[a]" and "[b]". Group 0 keeps the brackets and is the key looked up in the face
	 * map.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Player player;
	private DisplayImageOptions options;
	private Handler handler;
	private DownloadThread downloadThread = null;
	/**
	 * Index in mMsgList of the voice message marked as playing, or -1 when none is. It has to be
	 * shifted whenever items are removed from the head of the list.
	 */
	private int playPosition = -1;

	/**
	 * The list is kept by reference, not copied, so appends through upDateMsg also change the
	 * caller's list. The adapter registers itself as the player's completion listener, so a
	 * finished clip clears its row's playing flag.
	 */
	public MessageAdapter(Activity activity, Session session,
			List<MsgItem> mMsgList) {
		this.activity = activity;
		this.session = session;
		handler = new Handler();
		this.mMsgList = mMsgList;
		this.mInflater = LayoutInflater.from(activity);
		controller = ClientController.getController(activity);
		player = new Player(activity);
		player.setOnCompletionListener(this);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory()
				.cacheOnDisc().build();
		// Image requests made through the shared loader carry the JSESSIONID value that HttpUtils
		// holds at construction time.
		imageLoader.setCookie("JSESSIONID=" + HttpUtils.JSESSIONID);
	}

	/**
	 * Trims the ten oldest entries only when more than twenty are held. For example, 25 items
	 * become 15, and a playPosition of 12 moves to 2. A playPosition of 5 would drop to -5 and is
	 * reset to -1, because that item is gone.
	 */
	public void removeHeadMsg(){
		Log.i(TAG, "before remove mMsgList.size() = " + mMsgList.size());
		if (mMsgList.size() - 10 > 10) {
			// 删除前10条数据
			for (int i = 0; i < 10; i++) {
				this.mMsgList.remove(0);
			}
			if (playPosition != -1) {
				playPosition -= 10;
				if (playPosition < 0) {
					playPosition = -1;
				}
			}
			notifyDataSetChanged();
		}
		Log.i(TAG, "after remove mMsgList.size() = " + mMsgList.size());
	}
	
		/**
		 * Swaps in a new list reference and redraws every row.
		 */
		public void setMessageList(List<MsgItem>  localmsglist) {
			this.mMsgList = localmsglist;
			notifyDataSetChanged();
		}
		
	/**
	 * Appends one message at the end of the list and redraws.
	 */
	public void upDateMsg(MsgItem pushMsg) {
		this.mMsgList.add(pushMsg);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Before the type branch runs, the state label, both images and the four file views are hidden
	 * and the text view is shown, so each branch only turns on what its type needs.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MsgItem msgItem = mMsgList.get(position);
		boolean isComMsg = msgItem.isIncome();
		if (convertView != null
				&& convertView.getTag(2130837918 + position) != null) {
			holder = (ViewHolder) convertView
					.getTag(2130837918 + position);
		} else {
			holder = new ViewHolder();
			// Incoming messages inflate the left-hand layout and outgoing ones the right-hand
			// layout.
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chat_item_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chat_item_right, null);
			}
			holder.head = (ImageView) convertView.findViewById(R.id.icon);
			holder.time = (TextView) convertView.findViewById(R.id.datetime);
			holder.timeLayout = (RelativeLayout) convertView
					.findViewById(R.id.datetime_rl);
			holder.msg = (TextView) convertView.findViewById(R.id.textView2);
			holder.from = (TextView) convertView.findViewById(R.id.from_tv);
			holder.state = (TextView) convertView.findViewById(R.id.state_tv);
			holder.error = (ImageButton) convertView
					.findViewById(R.id.state_ib);
			holder.imageView2 = (ImageView) convertView
					.findViewById(R.id.imageView2);
			holder.imageView3 = (ImageView) convertView
					.findViewById(R.id.imageView3);
			holder.relativeLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout1);
			holder.fileIcon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.file_size);
			holder.fileState = (TextView) convertView
					.findViewById(R.id.file_state);
			convertView.setTag(Integer.valueOf(2130837918 + position));
		}
		holder.time.setText(TimeUtils.getChatTime(msgItem.getTime()));
		// A time header shows on the first row and whenever this message is more than two minutes
		// (120000 ms) after the previous one; a gap of exactly 120000 keeps it hidden. position ==
		// 0 is tested first, so index position - 1 is never read at the top.
		if (position == 0
				|| msgItem.getTime()
						- mMsgList.get(position - 1).getTime() > 2 * 60 * 1000) {
			holder.timeLayout.setVisibility(View.VISIBLE);
		} else {
			holder.timeLayout.setVisibility(View.GONE);
		}
		holder.head.setImageResource(R.drawable.ic_default_male);
		holder.from.setText(msgItem.getName());
		if (isComMsg) {
			holder.from.setVisibility(View.VISIBLE);
		} else {
			holder.from.setVisibility(View.VISIBLE);
		}
		// The state icon starts hidden. States 0 and 3 show a warning icon, and state 4 on a voice
		// message shows an unread marker. Clicking it opens the resend dialog.
		holder.error.setVisibility(View.GONE);
		if (msgItem.getState() == 0
				|| msgItem.getState() == 3) {
			holder.error.setImageResource(R.drawable.ic_warn);
			holder.error.setVisibility(View.VISIBLE);
		} else if (msgItem.getState() == 4
				&& msgItem.getType() == 2) {
			holder.error.setImageResource(R.drawable.unread);
			holder.error.setVisibility(View.VISIBLE);
		}
		holder.msg.setVisibility(View.VISIBLE);
		holder.state.setVisibility(View.GONE);
		holder.imageView2.setVisibility(View.GONE);
		holder.imageView3.setVisibility(View.GONE);
		holder.fileIcon.setVisibility(View.GONE);
		holder.fileName.setVisibility(View.GONE);
		holder.fileSize.setVisibility(View.GONE);
		holder.fileState.setVisibility(View.GONE);
		// Type 2 is a voice clip, and getFileSize is read here as its length in milliseconds,
		// shown as minutes′seconds″ once it is above 60 whole seconds.
		if (msgItem.getType() == 2) {
			holder.state.setVisibility(View.VISIBLE);
			holder.imageView2.setVisibility(View.VISIBLE);
			// For example, 125000 gives 125 s, which is over 60, so the label is "2′5″". 60000
			// gives 60 s, not over 60, so the label is "60″". 45000 gives "45″".
			if (msgItem.getFileSize() / 1000 > 60) {
				holder.state
						.setText((msgItem.getFileSize() / 1000 / 60) + "′"
								+ (msgItem.getFileSize() / 1000 % 60) + "″");
			} else {
				holder.state.setText((msgItem.getFileSize() / 1000) + "″");
			}
			if (msgItem.isIncome()) {
				holder.imageView2
						.setImageResource(R.drawable.voice_play_left_selector);
			} else {
				holder.imageView2
						.setImageResource(R.drawable.voice_play_right_selector);
			}
			// The cast requires the selector drawable to be an AnimationDrawable. The item's play
			// flag decides whether the animation runs or rests on frame 0, which keeps redrawn
			// rows matching playPosition.
			AnimationDrawable animDrawable = (AnimationDrawable) holder.imageView2
					.getDrawable();
			if (msgItem.isPlay()) {
				animDrawable.start();
			} else {
				animDrawable.stop();
				animDrawable.selectDrawable(0);
			}
			holder.msg.setText("                    ");
		} else if (msgItem.getType() == 3) {
			holder.msg.setText("");
			holder.imageView3.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(msgItem.getFilePath())) {
				Uri uri = Uri.parse("file://" + msgItem.getFilePath());
				imageLoader.displayImage(uri.toString(), holder.imageView3,
						options);
			} else {
				imageLoader
						.displayImage(
								"http://" + Globals.server() + "/fxspt/files/download/" + msgItem.getFileId(),
								holder.imageView3, options);
			}
		} else if (msgItem.getType() == 4) {
			// Type 4 is a file attachment: the text view is hidden, and the name, formatted size,
			// an icon picked from the file name, and a status line are shown instead.
			holder.msg.setVisibility(View.GONE);
			holder.fileIcon.setVisibility(View.VISIBLE);
			holder.fileName.setVisibility(View.VISIBLE);
			holder.fileSize.setVisibility(View.VISIBLE);
			holder.fileState.setVisibility(View.VISIBLE);
			holder.fileName.setText(msgItem.getFileName());
			holder.fileSize.setText(FileUtils.getFileSizeString(msgItem
					.getFileSize()));
			holder.fileIcon.setImageResource(CommonUtils.getFileIconId(msgItem
					.getFileName()));
			// For incoming files, the status depends only on whether a local path is set. For
			// outgoing ones, a server file id gives sended, state 1 gives at_send, and anything
			// else gives unsend.
			if (isComMsg) {
				if (TextUtils.isEmpty(msgItem.getFilePath())) {
					holder.fileState.setText(activity
							.getString(R.string.undownload));
				} else {
					holder.fileState.setText(activity
							.getString(R.string.downloaded));
				}
			} else {
				if (!TextUtils.isEmpty(msgItem.getFileId())) {
					holder.fileState.setText(activity
							.getString(R.string.sended));
				} else if (msgItem.getState() == 1) {
					holder.fileState
							.setText(activity.getString(R.string.at_send));
				} else {
					holder.fileState.setText(activity
							.getString(R.string.unsend));
				}
			}
		} else {
			// Any other type is text, with known bracketed emoticon codes drawn as images.
			holder.msg.setText(
					convertNormalStringToSpannableString(msgItem.getMsg()),
					TextView.BufferType.SPANNABLE);
		}
		// The stored positions let the shared listener map a clicked view back to its message, and
		// they are rewritten on every bind.
		holder.relativeLayout1.setTag(position);
		holder.relativeLayout1.setOnClickListener(onClickListener);
		holder.error.setTag(position);
		holder.error.setOnClickListener(onClickListener);
		holder.head.setTag(position);
		holder.head.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * One listener serves every row. The view id picks the action, and the tag must hold the
	 * Integer position set in getView.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int clickPosition = (Integer) v.getTag();
			final MsgItem msgItem = mMsgList.get(clickPosition);
			boolean isComMsg = msgItem.isIncome();
			switch (v.getId()) {
			case R.id.relativeLayout1:
				if (msgItem.getType() == 2) { // 播放录音文件
					ImageView iv_voice = (ImageView) v
							.findViewById(R.id.imageView2);
					// Any clip already playing is stopped first, its flag is cleared and any
					// pending voice download is cancelled.
					if (playPosition != -1) {
						mMsgList.get(playPosition).setPlay(false);
						player.stopPlay();
						stopDownloadVoice();
						notifyDataSetChanged();
					}
					// Clicking the row that was playing works as a stop toggle: playPosition
					// returns to -1 and nothing new starts.
					if (playPosition == clickPosition) {
						player.stopPlay();
						playPosition = -1;
						notifyDataSetChanged();
						break;
					}
					mMsgList.get(clickPosition).setPlay(true);
					playPosition = clickPosition;
					// The animation is started directly on the clicked view, so it moves at once,
					// before any redraw.
					AnimationDrawable animDrawable = (AnimationDrawable) iv_voice
							.getDrawable();
					animDrawable.start();
					// A clip with no local path, or whose file no longer exists, is downloaded and
					// then played from onDownloadFinish; otherwise it plays at once.
					if (TextUtils.isEmpty(msgItem.getFilePath())
							|| !FileUtils.isExist(msgItem.getFilePath())) {
						startDownloadVoice(msgItem);
					} else {
						player.startPlay(msgItem.getFilePath());
					}
				} else if (msgItem.getType() == 4) {
					// Only incoming files open the detail screen, passing the session id and the
					// message; its result returns under REQUEST_FILE_DETAIL.
					if (isComMsg) {
						Intent it = new Intent(activity, FileDetailActivity.class);
						it.putExtra("id", session.getSid());
						it.putExtra("MsgItem", msgItem);
						activity.startActivityForResult(it, ClientController.REQUEST_FILE_DETAIL);
					}
				}
				break;
			// The warning or unread icon asks the host activity to show its resend dialog, and the
			// cast succeeds only when that activity is a ChatActivity.
			case R.id.state_ib:
				((ChatActivity) activity).showResendDialog(msgItem);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs when the player finishes a clip: it clears the playing item's flag and redraws through
	 * the handler, so the animation returns to its first frame.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtils.d(TAG, "player complation");
		if (playPosition != -1) {
			mMsgList.get(playPosition).setPlay(false);
			playPosition = -1;
		}
		refresh();
	}

	/**
	 * Cancels any earlier download, then fetches the clip by file id into the voice save folder
	 * under its file name.
	 */
	private void startDownloadVoice(final MsgItem item) {
		stopDownloadVoice();
		downloadThread = new DownloadThread(activity, "http://" + Globals.server() + "/fxspt/files/download/"
				+ item.getFileId(), Globals.VOICE_SAVEPATH, item.getFileName(),
				false, new DownloadThread.OnDownloadListener() {

					@Override
					public void onDownloadProgress(int totalSize,
							int dowloadSize) {

					}

					@Override
					public void onDownloadFinish(File file) {
						// On success, the local path and state 5 are written to the item and to
						// the database under this session and message id, and playback starts. If
						// the file is missing or the player does not start, the rows are only
						// redrawn.
						if (file != null && file.exists()) {
							LogUtils.d(TAG, "onDownloadFinish");
							MessageDB db = new MessageDB(activity);
							item.setFilePath(file.getAbsolutePath());
							item.setState(5);
							db.updateState(session.getSid(), item.getMid(),
									item.getState());
							db.updateFilePath(session.getSid(), item.getMid(),
									item.getFilePath());
							if (!player.startPlay(item.getFilePath())) {
								refresh();
							}
						} else {
							refresh();
						}
					}
				});
		downloadThread.start();
	}

	/**
	 * Cancels and drops the active download, and does nothing when there is none.
	 */
	private void stopDownloadVoice() {
		if (downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
	}

	/**
	 * Posting through the handler runs notifyDataSetChanged on the looper of the thread that built
	 * the adapter, so download and player callbacks can call this from any thread.
	 */
	private void refresh() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns an empty string for null. Matches shorter than 8 characters, brackets included, are
	 * looked up in the client context's face map: "[smile]" (7) can become an image, while
	 * "[laughing]" (10) stays text. Unknown codes and failed bitmap decodes remain plain
	 * characters.
	 */
	private CharSequence convertNormalStringToSpannableString(String message) {
		if (message == null)
			return "";
		String hackTxt;
		// A message that is bracketed from start to end gets a trailing space, so the text does
		// not end exactly on an image span.
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);
		Matcher matcher = EMOTION_URL.matcher(value);
		while (matcher.find()) {
			String tag = matcher.group(0);
			int start = matcher.start();
			int end = matcher.end();
			if (end - start < 8) {
				if (controller.getClientContext().getFaceMap()
						.containsKey(tag)) {
					int face = controller.getClientContext().getFaceMap()
							.get(tag);
					Bitmap bitmap = BitmapFactory.decodeResource(
							activity.getResources(), face);
					if (bitmap != null) {
						ImageSpan imageSpan = new ImageSpan(activity,
								bitmap, ImageSpan.ALIGN_BASELINE);
						value.setSpan(imageSpan, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}

	/**
	 * Child views of one row, found once when the row is inflated.
	 */
	static class ViewHolder {
		ImageView head;
		TextView from;
		TextView msg;
		ImageView fileIcon;
		TextView fileName;
		TextView fileSize;
		TextView fileState;
		RelativeLayout timeLayout;
		TextView time;
		TextView state;
		ImageButton error;
		ImageView imageView2;
		ImageView imageView3;
		RelativeLayout relativeLayout1;
	}

}
