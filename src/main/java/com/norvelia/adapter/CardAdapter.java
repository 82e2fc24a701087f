/*
 * Renders DoSketch items as list cards whose labels and colors depend on the item's type. getView
 * inflates listview_card_item1 once per recycled row and stores the layout's default text colors
 * and background states in a ViewHolder. On every bind it restores those defaults before applying
 * per-type overrides, so colors set for a type 1 row do not carry into a type 0 or 2 row that
 * reuses it. The status line and icon depend on whether the status equals R.string.readed.
 */
package com.norvelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelia.bean.DoSketch;
import com.norvelia.cjdb.R;
import com.norvelia.utils.StringUtil;

import java.util.List;

/**
 * Suppresses lint's ResourceAsColor check for this class.
 */
@SuppressLint("ResourceAsColor")
public class CardAdapter extends BaseAdapter{
	/**
	 * Read directly for count and binding, so changes to it appear only after
	 * notifyDataSetChanged.
	 */
	private List<DoSketch> list;
	private Activity activity;
	public CardAdapter(Activity activity,List<DoSketch> list) {
		this.activity = activity;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem returns null; callers must read the list by position, which is also the row id.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DoSketch data = list.get(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_card_item1, null);
			viewHolder.textView00 = (TextView)convertView.findViewById(R.id.textView00);
			viewHolder.textView01 = (TextView)convertView.findViewById(R.id.textView01);
			viewHolder.textView02 = (TextView)convertView.findViewById(R.id.textView02);
			viewHolder.textView03 = (TextView)convertView.findViewById(R.id.textView03);
			viewHolder.textView04 = (TextView)convertView.findViewById(R.id.textView04);
			viewHolder.textView05 = (TextView)convertView.findViewById(R.id.textView05);
			viewHolder.textView06 = (TextView)convertView.findViewById(R.id.textView06);
			viewHolder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
			// Captured once from the freshly inflated layout, before any override touches these
			// views.
			viewHolder.color02 = viewHolder.textView02.getTextColors();
			viewHolder.color04 = viewHolder.textView04.getTextColors();
			viewHolder.color05 = viewHolder.textView05.getTextColors();
			Drawable bg04 = viewHolder.textView04.getBackground();
			// A ConstantState is kept instead of the Drawable so that each bind can create a fresh
			// background with newDrawable; it is null when the layout gives no background.
			viewHolder.bg04 = bg04 == null ? null : bg04.getConstantState();
			Drawable bg05 = viewHolder.textView05.getBackground();
			viewHolder.bg05 = bg05 == null ? null : bg05.getConstantState();
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView01.setText(data.getAstUpdateDate());
		// Restores the captured defaults on every bind so that earlier overrides are undone first.
		viewHolder.textView02.setTextColor(viewHolder.color02);
		viewHolder.textView04.setTextColor(viewHolder.color04);
		viewHolder.textView04.setBackgroundDrawable(viewHolder.bg04 == null ? null : viewHolder.bg04.newDrawable());
		viewHolder.textView05.setTextColor(viewHolder.color05);
		viewHolder.textView05.setBackgroundDrawable(viewHolder.bg05 == null ? null : viewHolder.bg05.newDrawable());
		// Types 0, 1 and 2 each pick their own label string resources; titles are trimmed, then
		// filtered.
		if(data.getType() == 0){
			viewHolder.textView00.setText(activity.getString(R.string.incoming2));
			viewHolder.textView02.setText(StringUtil.stringFilter(data.getTitle().trim()));
			viewHolder.textView03.setText(activity.getString(R.string.laiwendanwei2)+StringUtil.stringFilter(data.getCommingUnit()));
			viewHolder.textView04.setText(activity.getString(R.string.shouwenriqi2)+StringUtil.stringFilter(data.getShouwenshijian()));
		}else if(data.getType() == 1){
			viewHolder.textView00.setText(activity.getString(R.string.outgoing2));
			viewHolder.textView02.setText(StringUtil.stringFilter(data.getTitle().trim()));
			// Only type 1 overrides colors and backgrounds; types 0 and 2 keep the defaults
			// restored above.
			viewHolder.textView02.setTextColor(activity.getResources().getColor(R.color.do_detail_item_title_fw));
			viewHolder.textView03.setText(activity.getString(R.string.nigaodanwei)+StringUtil.stringFilter(data.getCommingUnit()));
			viewHolder.textView04.setText(activity.getString(R.string.nigaoriqi)+StringUtil.stringFilter(data.getShouwenshijian()));
			viewHolder.textView04.setBackgroundColor(activity.getResources().getColor(R.color.do_detail_item_content_bg_fw));
			viewHolder.textView04.setTextColor(activity.getResources().getColor(R.color.do_detail_item_content_fw));
			viewHolder.textView05.setBackgroundColor(activity.getResources().getColor(R.color.do_detail_item_content_bg_fw));
			viewHolder.textView05.setTextColor(activity.getResources().getColor(R.color.do_detail_item_content_fw));
		}else if(data.getType() == 2){
			viewHolder.textView00.setText(activity.getString(R.string.leave2));
			viewHolder.textView02.setText(StringUtil.stringFilter(data.getTitle().trim()));
			viewHolder.textView03.setText(activity.getString(R.string.proposer2)+StringUtil.stringFilter(data.getCommingUnit()));
			viewHolder.textView04.setText(activity.getString(R.string.leave_time2)+StringUtil.stringFilter(data.getShouwenshijian()));
		}
		// A preAcotorType of 0 selects the card_pre_acotor1 prefix; any other value selects
		// card_pre_acotor.
		if(data.getPreAcotorType() == 0){
			viewHolder.textView05.setText(activity.getString(R.string.card_pre_acotor1)+StringUtil.stringFilter(data.getPreAcotor()));
		}else{
			viewHolder.textView05.setText(activity.getString(R.string.card_pre_acotor)+StringUtil.stringFilter(data.getPreAcotor()));
		}
		// When the status matches the readed string, characters at indices 3 and 4 are colored
		// red; with text "ABCDEF", that is "DE". This branch shows read_not, and the other branch
		// shows read_is.
		if(activity.getString(R.string.readed).equals(data.getStatus())){
			String context = activity.getString(R.string.card_state)+StringUtil.stringFilter(data.getStatus());
			SpannableStringBuilder builder = new SpannableStringBuilder(context);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan,3,5,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.textView06.setText(builder);
			viewHolder.imageView1.setImageResource(R.drawable.read_not);
		}else{
			viewHolder.textView06.setText(activity.getString(R.string.card_state)+StringUtil.stringFilter(data.getStatus()));
			viewHolder.imageView1.setImageResource(R.drawable.read_is);
		}
		return convertView;
	}
	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	final static class ViewHolder{
		TextView textView00,textView01,textView02,textView03,textView04,textView05,textView06;
		ImageView imageView1;
		ColorStateList color02,color04,color05;
		Drawable.ConstantState bg04,bg05;
	}
	
}
