/*
 * Fills a list of day rows with duty staff. Each position i takes its label from the date array
 * and its lookup key from dutyDatas, and the DutyDay that mapDaty holds under that key supplies
 * the names. getView sorts each day's DutyDetail entries by group name into a leader button, a
 * cadre text and two driver slots, and tags each widget with the entry it shows. Tapping any of
 * them opens editCommentDialg, whose icons hand the entry's phone number to call or message. Those
 * two methods start the dialer or SMS intent through the activity.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelia.bean.DutyDay;
import com.norvelia.bean.DutyDetail;
import com.norvelia.cjdb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Duty_Adapter extends BaseAdapter {

	private Activity activity;
	private String[] date;
	private LayoutInflater mInflator;
	/**
	 * Row index drawn as the current day; 0 is only the initial value, and the constructor always
	 * overwrites it.
	 */
	private int curry_date = 0;
	private List<DutyDay> list;
	/**
	 * Keyed by the strings in dutyDatas; values must be DutyDay, since getView casts them.
	 */
	private HashMap<String, Object> mapDaty;
	/**
	 * One key per row: entry i picks the DutyDay for row i, so it needs at least date.length
	 * entries.
	 */
	private ArrayList<String> dutyDatas;

	public Duty_Adapter(Activity activity, int curry_date, String[] mdate,
			List<DutyDay> list, HashMap<String, Object> mapDaty,
			ArrayList<String> dutyDatas) {
		this.activity = activity;
		this.mInflator = activity.getLayoutInflater();
		this.curry_date = curry_date;
		this.date = mdate;
		this.list = list;
		this.mapDaty = mapDaty;
		this.dutyDatas = dutyDatas;
	}

	@Override
	public int getCount() {
		// The row count comes from the label array alone, while dutyDatas is indexed with the same
		// positions.
		return date.length;
	}

	@Override
	public Object getItem(int arg0) {
		// No item objects or ids are exposed; rows are drawn straight from the arrays and the map
		// held by the adapter.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int i, View arg1, ViewGroup arg2) {
		// A fresh row is inflated on every call and the recycled view is not used, so colours and
		// visibility always start from the layout's defaults.
		View view = mInflator.inflate(R.layout.listview_duty_item, null);
		ViewHold viewHold = new ViewHold();
		viewHold.date_tv = (TextView) view.findViewById(R.id.tv_lv_item_date);
		viewHold.zhuguan = (Button) view.findViewById(R.id.tv_lv_item_zhuguan);
		viewHold.kezhang = (TextView) view.findViewById(R.id.tv_lv_item_kezhang);// 值班干部
		viewHold.xiaosan = (TextView) view.findViewById(R.id.tv_lv_item_xiaosan);// 司机
		viewHold.zhuguan2 = (TextView) view
				.findViewById(R.id.tv_lv_item_zhuguan2);
		viewHold.kezhang2 = (TextView) view
				.findViewById(R.id.tv_lv_item_kezhang2);
		viewHold.xiaosan2 = (TextView) view
				.findViewById(R.id.tv_lv_item_xiaosan2);
		viewHold.ll_duty = (LinearLayout) view.findViewById(R.id.ll_duty);
		// Rows 0 and 6 get a grey date cell. The current-day check below runs after this, so if
		// curry_date is 0 or 6 the yellow style wins.
		if (i == 0 || i == 6) {
			viewHold.date_tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
			viewHold.date_tv.setTextColor(Color.parseColor("#0f0f0f"));
		}
		if (i == curry_date) {
			viewHold.date_tv.setBackgroundColor(Color.parseColor("#F1C40F"));
			viewHold.date_tv.setTextColor(Color.parseColor("#FFFFFF"));
			viewHold.ll_duty.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		viewHold.date_tv.setText(date[i]);
		// Rows whose key has no DutyDay keep only the date label, with no names or click handlers.
		if (mapDaty.get(dutyDatas.get(i)) != null) {
			DutyDay dutyData = (DutyDay) mapDaty.get(dutyDatas.get(i));
			// Each slot starts with a new empty DutyDetail, which is the tag it keeps when no
			// entry of its group exists.
			DutyDetail data = new DutyDetail();
			DutyDetail data2 = new DutyDetail();
			DutyDetail data3 = new DutyDetail();
			DutyDetail data4 = new DutyDetail();
			String pname = "";
			int SIJI = 0;
			// Entries are routed by group name: 带班领导 goes to the leader button, 值班干部 to the cadre
			// text, and anything else to the driver slots. A repeated group name overwrites the
			// earlier one, so the last entry wins. Group names must be non-null, since equals is
			// called on them.
			for (int j = 0; j < dutyData.getDutyDetail().size(); j++) {
				if (dutyData.getDutyDetail().get(j).getGname().equals("带班领导")) {
					viewHold.zhuguan.setVisibility(View.VISIBLE);
					data = dutyData.getDutyDetail().get(j);
					pname = data.getPname();
					viewHold.zhuguan.setText(pname);
				} else if (dutyData.getDutyDetail().get(j).getGname()
						.equals("值班干部")) {
					viewHold.kezhang.setVisibility(View.VISIBLE);
					data2 = dutyData.getDutyDetail().get(j);
					pname = data2.getPname();

					viewHold.kezhang.setText(pname);
				} else {
					// SIJI counts the drivers placed: the first other entry fills xiaosan and
					// every later one goes to xiaosan2. With drivers A, B and C, xiaosan shows A
					// and xiaosan2 ends up showing C.
					if (SIJI < 1) {
						viewHold.xiaosan.setVisibility(View.VISIBLE);
						data3 = dutyData.getDutyDetail().get(j);
						pname = data3.getPname();
						viewHold.xiaosan.setText(pname);
						SIJI++;
					} else {
						viewHold.xiaosan2.setVisibility(View.VISIBLE);
						data4 = dutyData.getDutyDetail().get(j);
						pname = data4.getPname();
						viewHold.xiaosan2.setText(pname);
					}
				}
			}
			// Listeners are attached whether or not a slot was filled; the tag carries the
			// DutyDetail that the click handler reads back.
			viewHold.zhuguan.setOnClickListener(zhuguanClickListener);
			viewHold.zhuguan.setTag(data);
			viewHold.kezhang.setOnClickListener(kezhangClickListener);
			viewHold.kezhang.setTag(data2);
			viewHold.xiaosan.setOnClickListener(xiaosanClickListener);
			viewHold.xiaosan.setTag(data3);

			viewHold.xiaosan2.setOnClickListener(xiaosanClickListener2);
			viewHold.xiaosan2.setTag(data4);

		}
		return view;
	}

	/**
	 * All four listeners read the tapped view's DutyDetail tag and open the same contact dialog;
	 * they differ only in which slot they serve.
	 */
	private View.OnClickListener zhuguanClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DutyDetail data = (DutyDetail) v.getTag();
			editCommentDialg(data);
		}
	};
	private View.OnClickListener kezhangClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DutyDetail data = (DutyDetail) v.getTag();
			editCommentDialg(data);
		}
	};
	private View.OnClickListener xiaosanClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DutyDetail data = (DutyDetail) v.getTag();
			editCommentDialg(data);
		}
	};
	private View.OnClickListener xiaosanClickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DutyDetail data = (DutyDetail) v.getTag();
			editCommentDialg(data);
		}
	};

	/**
	 * Holder built on each getView call and never kept in a tag; zhuguan is a Button while the
	 * rest are TextViews, matching the casts.
	 */
	class ViewHold {

		TextView date_tv;
		Button zhuguan;
		TextView kezhang;
		TextView xiaosan;
		TextView zhuguan2;
		TextView kezhang2;
		TextView xiaosan2;
		LinearLayout ll_duty;
	}

	/**
	 * Shows a cancelable contact dialog for one duty entry, with the name as title, the phone
	 * number, and a time line of dtype, two spaces, then stime-etime. For example, dtype "A" with
	 * 08:00 and 18:00 gives "A  08:00-18:00". The phone is held in a final local so both icon
	 * handlers can pass it on, and each handler dismisses the dialog after starting its intent.
	 */
	private void editCommentDialg(DutyDetail data) {

		final String phone = data.getPhone();
		final Dialog dialog = new Dialog(activity, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.duty_deldialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		ImageView mobile_iv = (ImageView) dialog.findViewById(R.id.mobile_iv);
		ImageView sms_iv = (ImageView) dialog.findViewById(R.id.sms_iv);
		TextView mobile_tv = (TextView) dialog.findViewById(R.id.mobile_tv);
		TextView time_tv = (TextView) dialog.findViewById(R.id.time_tv);
		tv_title.setText(data.getPname());
		mobile_tv.setText(phone);
		time_tv.setText(data.getDtype() + "  " + data.getStime() + "-"
				+ data.getEtime());

		mobile_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				call(phone);
				dialog.dismiss();
			}
		});
		sms_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				message(phone);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 短信息
	 * 
	 * @param phone2
	 */
	private void message(String phone2) {
		String phoneNumber = phone2;
		// A null number becomes empty, so the URI is "smsto:" rather than "smsto:null".
		if (phoneNumber == null) {
			phoneNumber = "";
		}

		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent ii = new Intent(Intent.ACTION_SENDTO, uri);
		String smsBody = "";
		// sms_body is set empty so the composer opens with no prefilled text.
		ii.putExtra("sms_body", smsBody);
		activity.startActivity(ii);
	}

	/**
	 * 打电话
	 * 
	 * @param phone2
	 */
	private void call(String phone2) {
		String phoneNumber = phone2;
		if (phoneNumber == null) {
			phoneNumber = "";
		}

		Intent intent = new Intent();
		// ACTION_DIAL opens the dialer with the number filled in, and the user still places the
		// call. A null number is replaced as in message, giving "tel:".
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:" + phoneNumber));
		activity.startActivity(intent);
	}

	/**
	 * Shows a small popup placed relative to screen point loca. The view is measured with
	 * UNSPECIFIED specs first so that its natural size is known before it is shown.
	 */
	private void dialogs(int[] loca, String pname) {
		final Dialog dialog = new Dialog(activity, R.style.MyDialogStyle);
		View mView = LayoutInflater.from(activity).inflate(
				R.layout.duty_dialog, null);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mView.measure(w, h);
		int height = mView.getMeasuredHeight();
		int width = mView.getMeasuredWidth();

		// pname "1" selects the right-hand background drawable; any other value keeps the layout's
		// own.
		if ("1".equals(pname)) {
			mView.setBackgroundResource(R.drawable.dutyview_bg_right);
		}
		dialog.setContentView(mView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		TextView view1 = (TextView) dialog.findViewById(R.id.tv_time);
		TextView view2 = (TextView) dialog.findViewById(R.id.tv_phone);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// LEFT|TOP gravity makes lp.x and lp.y offsets from the top-left. With loca (400, 800),
		// width 200 and height 100, the popup goes to x 350, y 650, above the given point.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = loca[0] - width / 4;
		lp.y = (int) (loca[1] - 1.5 * height);
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

}
