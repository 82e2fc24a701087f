/*
 * Binds a list of shared posts to the rows of a list view and turns taps on parts of a row into
 * screen launches or favourite requests. getView fills a ViewHolder cached on each row: it first
 * hides every image and attachment slot, then shows only those the post's attachments need, in one
 * of two slot sets chosen by whether the post carries reposted text. Images come from the shared
 * ImageLoader through a download URL built from the server address and the file id, while other
 * files get a type icon picked from the file name. Each clickable view is tagged with its
 * ShareItem or Attachment_share, so the listener fields, each shared by every row, can find the
 * tapped item in onClick. The isFavor field is written both while binding a row and when the
 * favourite toggle is tapped.
 */
package com.norvelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelia.bean.Attachment_share;
import com.norvelia.bean.Contact;
import com.norvelia.bean.ShareItem;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.FileDetailActivity;
import com.norvelia.cjdb.activity.ShareForwardActivity;
import com.norvelia.cjdb.activity.ShareMainBodyActivity;
import com.norvelia.cjdb.activity.ShowImageAndSaveActivity;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.FaceUtils;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Adapter over a caller-owned list of ShareItem, which it reads by index but never adds to or
 * removes from; after the caller changes the list it must call notifyDataSetChanged so the list
 * view asks for rows again.
 */
public class ShareListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so getCount and getView always reflect the caller's current
	 * list.
	 */
	private List<ShareItem> list;
	/**
	 * Used to inflate rows, resolve drawables and start the screens opened from row taps; every
	 * startActivityForResult goes through it, so its onActivityResult receives request codes 15
	 * and 16.
	 */
	private Activity activity;
	/**
	 * Shared by every displayImage call: the default icon covers loading, an empty URL and
	 * failure, and results are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	/**
	 * Process-wide loader instance; protected so a subclass can reach it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ClientController controller;
	private String TAG = "ShareListAdapter";
	/**
	 * One flag for the whole adapter, not per row: getView overwrites it for every row it binds
	 * and the favourite listener overwrites it on every tap, so its value only holds until the
	 * next of either.
	 */
	private boolean isFavor = false;

	/**
	 * Reads HttpUtils.JSESSIONID once here, so a session id obtained after this adapter exists is
	 * not passed to the loader by this constructor.
	 */
	public ShareListAdapter(Activity activity, List<ShareItem> list) {

		this.activity = activity;
		this.list = list;
		this.controller = ClientController.getController(activity);
		// Builds the display options once, since they are the same for every row and every image.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory()
				.cacheOnDisc().build();
		// Hands the loader the session id formatted as a JSESSIONID cookie string, so the image
		// requests can carry the same session as the app's other HTTP calls.
		imageLoader.setCookie("JSESSIONID=" + HttpUtils.JSESSIONID);

	}

	@Override
	public int getCount() {
		// Counts every post in the list, including those with no attachments.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the id, so an id names a slot, not a post, and changes whenever
		// the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is a row scrolled off screen that the list view hands back for reuse, or
		// null when a new row must be built.
		View view = convertView;
		final ShareItem data = list.get(position);
		ViewHolder holder = null;
		// Looks up every child view only once per inflated row and caches the results in the
		// holder, so later binds of a recycled row skip all findViewById calls.
		if (view == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates with a null parent, so layout params from the root of item_public are not
			// applied against the list view.
			view = inflater.inflate(R.layout.item_public, null);
			holder.iconUrl = (ImageView) view.findViewById(R.id.item_icon);
			holder.name = (TextView) view.findViewById(R.id.item_name);
			holder.createTime = (TextView) view.findViewById(R.id.item_time);
			holder.public_text = (TextView) view.findViewById(R.id.item_text);
			holder.item_text_transpond = (TextView) view
					.findViewById(R.id.item_text_transpond);

			holder.transpond = (TextView) view
					.findViewById(R.id.item_transpond);
			holder.comment = (TextView) view.findViewById(R.id.item_comment);
			holder.collect = (TextView) view.findViewById(R.id.item_collect);
			holder.text_group = (TextView) view.findViewById(R.id.text_group);
			holder.layout_transpond = (LinearLayout) view
					.findViewById(R.id.item_layout_transpond);
			holder.layout_comment = (LinearLayout) view
					.findViewById(R.id.item_layout_comment);
			holder.layout_collect = (LinearLayout) view
					.findViewById(R.id.item_layout_collect);
			holder.item_layou_transpond = (LinearLayout) view
					.findViewById(R.id.item_layou_transpond);
			holder.imageView01 = (ImageView) view
					.findViewById(R.id.imageView01);
			holder.imageView02 = (ImageView) view
					.findViewById(R.id.imageView02);
			holder.imageView03 = (ImageView) view
					.findViewById(R.id.imageView03);
			holder.imageView04 = (ImageView) view
					.findViewById(R.id.imageView04);
			holder.imageView05 = (ImageView) view
					.findViewById(R.id.imageView05);
			holder.imageView06 = (ImageView) view
					.findViewById(R.id.imageView06);
			holder.imageView07 = (ImageView) view
					.findViewById(R.id.imageView07);
			holder.imageView08 = (ImageView) view
					.findViewById(R.id.imageView08);
			holder.imageView09 = (ImageView) view
					.findViewById(R.id.imageView09);
			holder.imageView8 = (ImageView) view
					.findViewById(R.id.imageView8);

			// 附件
			holder.attach_layout01 = (LinearLayout) view
					.findViewById(R.id.attach_layout01);
			holder.attach_layout02 = (LinearLayout) view
					.findViewById(R.id.attach_layout02);
			holder.attach_layout03 = (LinearLayout) view
					.findViewById(R.id.attach_layout03);
			holder.attach_layout04 = (LinearLayout) view
					.findViewById(R.id.attach_layout04);
			holder.attach_layout05 = (LinearLayout) view
					.findViewById(R.id.attach_layout05);
			holder.attach_layout06 = (LinearLayout) view
					.findViewById(R.id.attach_layout06);

			holder.attach_name01 = (TextView) view
					.findViewById(R.id.attach_name01);
			holder.attach_name02 = (TextView) view
					.findViewById(R.id.attach_name02);
			holder.attach_name03 = (TextView) view
					.findViewById(R.id.attach_name03);
			holder.attach_name04 = (TextView) view
					.findViewById(R.id.attach_name04);
			holder.attach_name05 = (TextView) view
					.findViewById(R.id.attach_name05);
			holder.attach_name06 = (TextView) view
					.findViewById(R.id.attach_name06);

			holder.attach_icon01 = (ImageView) view
					.findViewById(R.id.attach_icon01);
			holder.attach_icon02 = (ImageView) view
					.findViewById(R.id.attach_icon02);
			holder.attach_icon03 = (ImageView) view
					.findViewById(R.id.attach_icon03);
			holder.attach_icon04 = (ImageView) view
					.findViewById(R.id.attach_icon04);
			holder.attach_icon05 = (ImageView) view
					.findViewById(R.id.attach_icon05);
			holder.attach_icon06 = (ImageView) view
					.findViewById(R.id.attach_icon06);

			// 原文下附件
			holder.imageView0101 = (ImageView) view
					.findViewById(R.id.imageView0101);
			holder.imageView0202 = (ImageView) view
					.findViewById(R.id.imageView0202);
			holder.imageView0303 = (ImageView) view
					.findViewById(R.id.imageView0303);
			holder.imageView0404 = (ImageView) view
					.findViewById(R.id.imageView0404);
			holder.imageView0505 = (ImageView) view
					.findViewById(R.id.imageView0505);
			holder.imageView0606 = (ImageView) view
					.findViewById(R.id.imageView0606);
			holder.imageView0707 = (ImageView) view
					.findViewById(R.id.imageView0707);
			holder.imageView0808 = (ImageView) view
					.findViewById(R.id.imageView0808);
			holder.imageView0909 = (ImageView) view
					.findViewById(R.id.imageView0909);

			// 原文下附件
			holder.attach_layout0101 = (LinearLayout) view
					.findViewById(R.id.attach_layout0101);
			holder.attach_layout0202 = (LinearLayout) view
					.findViewById(R.id.attach_layout0202);
			holder.attach_layout0303 = (LinearLayout) view
					.findViewById(R.id.attach_layout0303);
			holder.attach_layout0404 = (LinearLayout) view
					.findViewById(R.id.attach_layout0404);
			holder.attach_layout0505 = (LinearLayout) view
					.findViewById(R.id.attach_layout0505);
			holder.attach_layout0606 = (LinearLayout) view
					.findViewById(R.id.attach_layout0606);

			holder.attach_name0101 = (TextView) view
					.findViewById(R.id.attach_name0101);
			holder.attach_name0202 = (TextView) view
					.findViewById(R.id.attach_name0202);
			holder.attach_name0303 = (TextView) view
					.findViewById(R.id.attach_name0303);
			holder.attach_name0404 = (TextView) view
					.findViewById(R.id.attach_name0404);
			holder.attach_name0505 = (TextView) view
					.findViewById(R.id.attach_name0505);
			holder.attach_name0606 = (TextView) view
					.findViewById(R.id.attach_name0606);

			holder.attach_icon0101 = (ImageView) view
					.findViewById(R.id.attach_icon0101);
			holder.attach_icon0202 = (ImageView) view
					.findViewById(R.id.attach_icon0202);
			holder.attach_icon0303 = (ImageView) view
					.findViewById(R.id.attach_icon0303);
			holder.attach_icon0404 = (ImageView) view
					.findViewById(R.id.attach_icon0404);
			holder.attach_icon0505 = (ImageView) view
					.findViewById(R.id.attach_icon0505);
			holder.attach_icon0606 = (ImageView) view
					.findViewById(R.id.attach_icon0606);

			// The tag links the row to its holder; the else branch below depends on it to reuse
			// the cached views.
			view.setTag(holder);
		} else {
			// A recycled row still shows the previous post's images, attachments and listeners
			// until they are reset below.
			holder = (ViewHolder) view.getTag();
		}
		// Resets all nine image slots of the post's own section to GONE; without this a recycled
		// row keeps showing images from the post it displayed before.
		holder.imageView01.setVisibility(View.GONE);
		holder.imageView02.setVisibility(View.GONE);
		holder.imageView03.setVisibility(View.GONE);
		holder.imageView04.setVisibility(View.GONE);
		holder.imageView05.setVisibility(View.GONE);
		holder.imageView06.setVisibility(View.GONE);
		holder.imageView07.setVisibility(View.GONE);
		holder.imageView08.setVisibility(View.GONE);
		holder.imageView09.setVisibility(View.GONE);

		// Same reset for the six file-attachment rows of the post's own section.
		holder.attach_layout01.setVisibility(View.GONE);
		holder.attach_layout02.setVisibility(View.GONE);
		holder.attach_layout03.setVisibility(View.GONE);
		holder.attach_layout04.setVisibility(View.GONE);
		holder.attach_layout05.setVisibility(View.GONE);
		holder.attach_layout06.setVisibility(View.GONE);

		// Reset for the nine image slots of the reposted-original section, whose ids end in
		// doubled digits such as 0101.
		holder.imageView0101.setVisibility(View.GONE);
		holder.imageView0202.setVisibility(View.GONE);
		holder.imageView0303.setVisibility(View.GONE);
		holder.imageView0404.setVisibility(View.GONE);
		holder.imageView0505.setVisibility(View.GONE);
		holder.imageView0606.setVisibility(View.GONE);
		holder.imageView0707.setVisibility(View.GONE);
		holder.imageView0808.setVisibility(View.GONE);
		holder.imageView0909.setVisibility(View.GONE);

		// Reset for the six file rows of the reposted-original section; after this block only what
		// the loops below turn back on is visible.
		holder.attach_layout0101.setVisibility(View.GONE);
		holder.attach_layout0202.setVisibility(View.GONE);
		holder.attach_layout0303.setVisibility(View.GONE);
		holder.attach_layout0404.setVisibility(View.GONE);
		holder.attach_layout0505.setVisibility(View.GONE);
		holder.attach_layout0606.setVisibility(View.GONE);
		// 附件
		int imgfileCount = 0;
		int otherfileCount = 0;
		// 转发
		if (data.getTranspond_text() != null) {

			// Walks the attachments in list order, so the first image fills slot 0101, the second
			// 0202 and so on, whatever the mix with non-image files.
			for (int i = 0; i < data.getAttachments().size(); i++) {
				Attachment_share fl = data.getAttachments().get(i);
				String filetype = getFileType(fl.getFileName());
				// Decides by the extension alone: a file named "photo.PNG" yields "png" and goes
				// to an image slot, while "photo" with no dot yields "" and goes to a file row.
				if (isImage(filetype)) {
					imgfileCount++;
					// Only counts 1 through 9 have a case; a tenth image still raises the count
					// but matches no case, so it is neither shown nor clickable.
					switch (imgfileCount) {
					case 1:
						holder.imageView0101.setVisibility(View.VISIBLE);
						holder.imageView0101.setTag(fl);
						holder.imageView0101.setOnClickListener(imageClickListener);
						// The download URL is the server address plus /fxspt/files/download/ plus
						// the file id; for file id 42 it ends in /fxspt/files/download/42. The
						// loader fills the view asynchronously.
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0101, options);
						break;
					case 2:
						holder.imageView0202.setVisibility(View.VISIBLE);
						holder.imageView0202.setTag(fl);
						holder.imageView0202.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0202, options);
						break;
					case 3:
						holder.imageView0303.setVisibility(View.VISIBLE);
						holder.imageView0303.setTag(fl);
						holder.imageView0303.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0303, options);
						break;
					case 4:
						holder.imageView0404.setVisibility(View.VISIBLE);
						holder.imageView0404.setTag(fl);
						holder.imageView0404.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0404, options);
						break;
					case 5:
						holder.imageView0505.setVisibility(View.VISIBLE);
						holder.imageView0505.setTag(fl);
						holder.imageView0505.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0505, options);
						break;
					case 6:
						holder.imageView0606.setVisibility(View.VISIBLE);
						holder.imageView0606.setTag(fl);
						holder.imageView0606.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0606, options);
						break;
					case 7:
						holder.imageView0707.setVisibility(View.VISIBLE);
						holder.imageView0707.setTag(fl);
						holder.imageView0707.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0707, options);
						break;
					case 8:
						holder.imageView0808.setVisibility(View.VISIBLE);
						holder.imageView0808.setTag(fl);
						holder.imageView0808.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0808, options);
						break;
					case 9:
						holder.imageView0909.setVisibility(View.VISIBLE);
						holder.imageView0909.setTag(fl);
						holder.imageView0909.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView0909, options);
						break;
					}
				} else {
					// Non-image files use their own count, so with attachments [a.jpg, b.pdf,
					// c.png] the pdf lands in file row 1 while the two images take image slots 1
					// and 2. Only six file rows exist; a seventh file matches no case and is not
					// shown.
					otherfileCount++;
					switch (otherfileCount) {
					case 1:
						holder.attach_layout0101.setVisibility(View.VISIBLE);
						holder.attach_name0101.setText(fl.getFileName());
						// Matches extension text anywhere in the name with contains, checked in
						// the order doc, ppt, xls, pdf, txt; "report.docx" already passes the
						// ".doc" test, so the first true test picks the icon.
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon0101
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon0101
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon0101
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon0101
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon0101
									.setImageResource(R.drawable.txt_96);
						} else {
							// In this reposted-original section a name that matches none of the
							// listed extensions falls back to the doc icon.
							holder.attach_icon0101
									.setImageResource(R.drawable.doc_96);
						}
						// The listener reads the attachment back from the tag set just after it,
						// which must be set before any tap can reach onClick.
						holder.attach_layout0101
								.setOnClickListener(attachClickListener);
						holder.attach_layout0101.setTag(fl);
						break;
					case 2:
						holder.attach_layout0202.setVisibility(View.VISIBLE);
						holder.attach_name0202.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon0202
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon0202
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon0202
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon0202
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon0202
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon0202
									.setImageResource(R.drawable.doc_96);
						}
						holder.attach_layout0202
								.setOnClickListener(attachClickListener);
						holder.attach_layout0202.setTag(fl);
						break;
					case 3:
						holder.attach_layout0303.setVisibility(View.VISIBLE);
						holder.attach_name0303.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon0303
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon0303
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon0303
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon0303
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon0303
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon0303
									.setImageResource(R.drawable.doc_96);
						}
						holder.attach_layout0303
								.setOnClickListener(attachClickListener);
						holder.attach_layout0303.setTag(fl);
						break;
					case 4:
						holder.attach_layout0404.setVisibility(View.VISIBLE);
						holder.attach_name0404.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon0404
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon0404
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon0404
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon0404
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon0404
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon0404
									.setImageResource(R.drawable.doc_96);
						}
						holder.attach_layout0404
								.setOnClickListener(attachClickListener);
						holder.attach_layout0404.setTag(fl);
						break;
					case 5:
						holder.attach_layout0505.setVisibility(View.VISIBLE);
						holder.attach_name0505.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon0505
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon0505
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon0505
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon0505
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon0505
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon0505
									.setImageResource(R.drawable.doc_96);
						}
						holder.attach_layout0505
								.setOnClickListener(attachClickListener);
						holder.attach_layout0505.setTag(fl);
						break;
					case 6:
						holder.attach_layout0606.setVisibility(View.VISIBLE);
						holder.attach_name0606.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon0606
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon0606
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon0606
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon0606
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon0606
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon0606
									.setImageResource(R.drawable.doc_96);
						}
						holder.attach_layout0606
								.setOnClickListener(attachClickListener);
						holder.attach_layout0606.setTag(fl);
						break;
					}
				}
			}
		}
		// 发表
		else {		

			// Same slot-filling walk as the repost branch above, but into the post's own
			// single-digit slots.
			for (int i = 0; i < data.getAttachments().size(); i++) {
				Attachment_share fl = data.getAttachments().get(i);
				String filetype = getFileType(fl.getFileName());
				// Uses the same extension test as the repost branch, so a file is grouped the same
				// way in either section.
				if (isImage(filetype)) {
					imgfileCount++;
					switch (imgfileCount) {
					case 1:
						holder.imageView01.setVisibility(View.VISIBLE);
						holder.imageView01.setTag(fl);
						holder.imageView01.setOnClickListener(imageClickListener);
						// Same download URL as in the repost branch; each image view gets its
						// Attachment_share as tag for imageClickListener.
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView01, options);
						break;
					case 2:
						holder.imageView02.setVisibility(View.VISIBLE);
						holder.imageView02.setTag(fl);
						holder.imageView02.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView02, options);
						break;
					case 3:
						holder.imageView03.setVisibility(View.VISIBLE);
						holder.imageView03.setTag(fl);
						holder.imageView03.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView03, options);
						break;
					case 4:
						holder.imageView04.setVisibility(View.VISIBLE);
						holder.imageView04.setTag(fl);
						holder.imageView04.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView04, options);
						break;
					case 5:
						holder.imageView05.setVisibility(View.VISIBLE);
						holder.imageView05.setTag(fl);
						holder.imageView05.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView05, options);
						break;
					case 6:
						holder.imageView06.setVisibility(View.VISIBLE);
						holder.imageView06.setTag(fl);
						holder.imageView06.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView06, options);
						break;
					case 7:
						holder.imageView07.setVisibility(View.VISIBLE);
						holder.imageView07.setTag(fl);
						holder.imageView07.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView07, options);
						break;
					case 8:
						holder.imageView08.setVisibility(View.VISIBLE);
						holder.imageView08.setTag(fl);
						holder.imageView08.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView08, options);
						break;
					case 9:
						holder.imageView09.setVisibility(View.VISIBLE);
						holder.imageView09.setTag(fl);
						holder.imageView09.setOnClickListener(imageClickListener);
						imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/"
								+ fl.getFileId(),
								holder.imageView09, options);
						break;
					}
				} else {
					// Up to six non-image files fill rows 01 through 06 in list order; extra files
					// are counted but not shown.
					otherfileCount++;
					switch (otherfileCount) {
					case 1:
						holder.attach_layout01.setVisibility(View.VISIBLE);
						holder.attach_name01.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon01
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon01
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon01
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon01
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon01
									.setImageResource(R.drawable.txt_96);
						} else {
							// In the post's own section an unrecognised extension gets the
							// unknow_96 icon, unlike the doc icon used as the fallback in the
							// reposted-original section.
							holder.attach_icon01
									.setImageResource(R.drawable.unknow_96);
						}
						holder.attach_layout01
								.setOnClickListener(attachClickListener);
						holder.attach_layout01.setTag(fl);
						break;
					case 2:
						holder.attach_layout02.setVisibility(View.VISIBLE);
						holder.attach_name02.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon02
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon02
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon02
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon02
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon02
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon02
									.setImageResource(R.drawable.unknow_96);
						}
						holder.attach_layout02
								.setOnClickListener(attachClickListener);
						holder.attach_layout02.setTag(fl);
						break;
					case 3:
						holder.attach_layout03.setVisibility(View.VISIBLE);
						holder.attach_name03.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon03
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon03
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon03
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon03
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon03
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon03
									.setImageResource(R.drawable.unknow_96);
						}
						holder.attach_layout03
								.setOnClickListener(attachClickListener);
						holder.attach_layout03.setTag(fl);
						break;
					case 4:
						holder.attach_layout04.setVisibility(View.VISIBLE);
						holder.attach_name04.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon04
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon04
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon04
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon04
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon04
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon04
									.setImageResource(R.drawable.unknow_96);
						}
						holder.attach_layout04
								.setOnClickListener(attachClickListener);
						holder.attach_layout04.setTag(fl);
						break;
					case 5:
						holder.attach_layout05.setVisibility(View.VISIBLE);
						holder.attach_name05.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon05
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon05
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon05
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon05
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon05
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon05
									.setImageResource(R.drawable.unknow_96);
						}
						holder.attach_layout05
								.setOnClickListener(attachClickListener);
						holder.attach_layout05.setTag(fl);
						break;
					case 6:
						holder.attach_layout06.setVisibility(View.VISIBLE);
						holder.attach_name06.setText(fl.getFileName());
						if (fl.getFileName().contains(".doc")
								|| fl.getFileName().contains(".docx")) {
							holder.attach_icon06
									.setImageResource(R.drawable.doc_96);
						} else if (fl.getFileName().contains(".ppt")
								|| fl.getFileName().contains(".pptx")) {
							holder.attach_icon06
									.setImageResource(R.drawable.ppt_96);
						} else if (fl.getFileName().contains(".xls")
								|| fl.getFileName().contains(".xlsx")) {
							holder.attach_icon06
									.setImageResource(R.drawable.xls_96);
						} else if (fl.getFileName().contains(".pdf")) {
							holder.attach_icon06
									.setImageResource(R.drawable.pdf_96);
						} else if (fl.getFileName().contains(".txt")) {
							holder.attach_icon06
									.setImageResource(R.drawable.txt_96);
						} else {
							holder.attach_icon06
									.setImageResource(R.drawable.unknow_96);
						}
						holder.attach_layout06
								.setOnClickListener(attachClickListener);
						holder.attach_layout06.setTag(fl);
						break;
					}
				}

			}
		}

		// An empty URL shows the default avatar; otherwise the loader fetches it.
		if (TextUtils.isEmpty(data.getIconUrl())) {
			holder.iconUrl.setImageResource(R.drawable.ic_male);
		} else {
			imageLoader.displayImage(data.getIconUrl(), holder.iconUrl, options);
		}
		// Copies the post's favourite state into the shared field and picks the star icon from it,
		// so a recycled row always shows this post's state rather than the previous one's.
		isFavor = data.isFavor();
		if (isFavor) {
			Drawable drawable = activity.getResources().getDrawable(
					R.drawable.collect_sucess);
			holder.imageView8.setImageDrawable(drawable);
		} else {
			holder.imageView8.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.collect));
		}
		// 显示文本 SpannableString
		holder.text_group.setText(data.getText_group());

		// Name and time are shown exactly as stored on the item.
		holder.name.setText(data.getName());
		holder.createTime.setText(data.getCreateTime());
		// The post text goes through StringUtil.stringSpecial and then FaceUtils before being set
		// as SPANNABLE, so the spans the conversion adds are kept by the TextView.
		holder.public_text.setText(FaceUtils.convertNormalStringToSpannableString(
				activity, StringUtil.stringSpecial(data.getPublic_text())),
				TextView.BufferType.SPANNABLE);

		// Uses the same null test as the attachment branch above, so the repost box and the slots
		// under the original text show or hide together.
		if (data.getTranspond_text() != null) {
			holder.item_layou_transpond.setVisibility(View.VISIBLE);
			// Formats the repost as "@" + name + full-width colon + text; for name "alice" and
			// text "hi" the view shows "@alice：hi".
			holder.item_text_transpond.setText("@"+data.getTranspond_name()+"："
					+ StringUtil.stringSpecial(data.getTranspond_text()));
		} else {
			holder.item_layou_transpond.setVisibility(View.GONE);
		}
		// Forward and comment counts are taken straight from the item; unlike the favourite icon,
		// nothing here changes them when tapped.
		holder.transpond.setText(data.getTranspond());
		holder.comment.setText(data.getComment());

		// Listeners and tags are set again on every bind, so a recycled row's action views always
		// point at the post currently shown.
		holder.layout_transpond.setOnClickListener(transpondClickListener);
		holder.layout_transpond.setTag(data);
		holder.layout_comment.setOnClickListener(commentClickListener);
		holder.layout_comment.setTag(data);
		holder.layout_collect.setOnClickListener(collextClickListener);
		holder.layout_collect.setTag(data);
		holder.iconUrl.setOnClickListener(iconClickListener);
		holder.iconUrl.setTag(data);

		return view;
	}

	/**
	 * Opens the full image screen for a tapped image, reading the attachment from the view's tag.
	 */
	private OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Attachment_share data = (Attachment_share) v.getTag();

			Log.d(TAG, "点击了图片：" + data);
			Intent intent = new Intent(activity, ShowImageAndSaveActivity.class);
			Bundle bundle=new Bundle();
			// The isAttachment flag goes in as an intent extra while the attachment itself goes in
			// a Bundle under "data"; putExtras merges both into the same intent.
			intent.putExtra("isAttachment", true);
			bundle.putSerializable("data", data);	
			intent.putExtras(bundle);		
			activity.startActivity(intent);
		}
	};
	/**
	 * Opens the file detail screen for a tapped non-image attachment.
	 */
	private OnClickListener attachClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Attachment_share data = (Attachment_share) v.getTag();

			Log.d(TAG, "附件：" + data);
			 Intent intent = new Intent(activity, FileDetailActivity.class);
			 Bundle bundle=new Bundle();
			 // Passes the attachment twice: whole under "Attachment_share" and its file id alone
			 // under "id".
			 bundle.putSerializable("Attachment_share", data);
			 intent.putExtra("id", data.getFileId());
			 intent.putExtras(bundle); 
			 activity.startActivity(intent);
		}
	};

	/**
	 * Opens the forward screen for the tapped post, serialising the ShareItem into the intent.
	 */
	private OnClickListener transpondClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final ShareItem data = (ShareItem) v.getTag();

			Log.d(TAG, "点击了转发：" + data);
			Intent intent = new Intent(activity, ShareForwardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			intent.putExtras(bundle);
			// Request code 15 lets the hosting activity tell a finished forward apart from a
			// finished comment (16) in onActivityResult.
			activity.startActivityForResult(intent, 15);
		}
	};
	/**
	 * Opens the post detail screen from the comment area of a row.
	 */
	private OnClickListener commentClickListener = new OnClickListener() {
		// Copied from TAG when the listener is created and sent as the ClassName extra, telling
		// the opened screen which adapter started it.
		private String ClassName = TAG;

		@Override
		public void onClick(View v) {
			final ShareItem data = (ShareItem) v.getTag();

			Log.d(TAG, "点击了评论：" + data);
			Intent intent = new Intent(activity, ShareMainBodyActivity.class);
			// Putting the ShareItem straight into the intent works because the item is
			// Serializable, as the putSerializable calls elsewhere in this class require.
			intent.putExtra("data", data);
			intent.putExtra("ClassName", ClassName);
			activity.startActivityForResult(intent, 16);
		}
	};
	/**
	 * Toggles the tapped post's favourite state: the star icon changes at once and the server
	 * request runs on a separate thread.
	 */
	private OnClickListener collextClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final ShareItem data = (ShareItem) v.getTag();
			// The post's stored flag, not the icon, decides which way the toggle goes.
			isFavor = data.isFavor();
			// v is the collect layout, so this search only finds imageView8 if that view sits
			// inside the collect layout in item_public.
			ImageView imageView8 = (ImageView) v.findViewById(R.id.imageView8);
			// Already a favourite: show the plain star, then send 0 for mId; the other branch
			// shows the filled star and sends 1.
			if (isFavor) {
				imageView8.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.collect));
				isFavor = false;
				final String mId = data.getId();
				// The request runs off the UI thread because it is network I/O; the icon and the
				// item are updated before it finishes and are not changed back if it fails.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// mId is copied into a final local because the anonymous thread can
							// only capture final or effectively final locals.
							String str = HttpService.sendFavor(mId, 0);
							if (str != null) {
								JSONObject json = new JSONObject(str);

							}
						} catch (Exception e) {
							// Any failure, including a reply that is not valid JSON, only prints a
							// stack trace; the UI keeps the toggled state.
							e.printStackTrace();
						}
					}
				}.start();
				Log.d(TAG, "取消了收藏：" + data);
			} else {
				Drawable drawable = activity.getResources().getDrawable(
						R.drawable.collect_sucess);
				imageView8.setImageDrawable(drawable);
				// Records the new state so that the setFavor call at the end writes it back to the
				// item.
				isFavor = true;
				final String mId = data.getId();
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							// Sends 1 to add the favourite, the counterpart of the 0 sent in the
							// removal branch.
							String str = HttpService.sendFavor(mId, 1);
							if (str != null) {
								JSONObject json = new JSONObject(str);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				Log.d(TAG, "点击了收藏：" + data);
			}
			// Writing the new state back to the item keeps the icon right when this row is rebound
			// later, since getView reads isFavor from the item.
			data.setFavor(isFavor);
		}

	};
	/**
	 * Opens the poster's contact details when the avatar is tapped.
	 */
	private OnClickListener iconClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final ShareItem data = (ShareItem) v.getTag();
			Contact contact = new Contact();
			contact.setId(data.getcId());
			// Builds a Contact holding only the poster's id and a fixed type of 2 for the
			// controller to open.
			contact.setType(2);
			// With no poster id nothing is opened, but the tap is still logged.
			if (data.getcId() != null)
				controller.goContactDetailActivity(activity, contact);
			Log.d(TAG, "点击了头像：" + data);
		}

	};

	/**
	 * Returns the lower-cased text after the last dot of a file name, used only to tell images
	 * from other files.
	 */
	public static String getFileType(String fileName) {
		if (fileName != null) {
			// lastIndexOf picks the final extension, so "a.tar.gz" gives "gz".
			int typeIndex = fileName.lastIndexOf(".");
			if (typeIndex != -1) {
				// For "IMG.JPG" the result is "jpg"; for "name." the substring after the dot is
				// empty, so the result is "".
				String type = fileName.substring(typeIndex + 1)
						.toLowerCase();
				return type;
			}
			// A name without any dot has no extension and is returned as "", which isImage
			// rejects.
			return "";
		}
		return "";
	}

	/**
	 * True only for one of the listed lower-case image extensions; null and "" both give false.
	 */
	public static boolean isImage(String type) {
		// Compares exactly, so the input must already be lower case, as getFileType returns it;
		// "JPG" passed in directly gives false.
		if (type != null
				&& (type.equals("jpg") || type.equals("gif")
						|| type.equals("png") || type.equals("jpeg")
						|| type.equals("bmp") || type.equals("wbmp")
						|| type.equals("ico") || type.equals("jpe"))) {
			return true;
		}
		return false;
	}

	/**
	 * Caches a row's child views so getView reaches them by field instead of by id lookup; one
	 * instance per inflated row, kept in that row's tag.
	 */
	static final class ViewHolder {
		ImageView iconUrl, imageView1, imageView8;
		TextView name;
		TextView createTime;
		TextView public_text;
		TextView item_text_transpond;
		TextView transpond;
		TextView comment;
		TextView collect;
		TextView text_group;
		LinearLayout layout_transpond;
		LinearLayout layout_comment;
		LinearLayout layout_collect;
		LinearLayout item_layou_transpond;
		/**
		 * Image slots for the post's own attachments, filled in attachment order by getView.
		 */
		ImageView imageView01, imageView02, imageView03, imageView04,
				imageView05, imageView06, imageView07, imageView08, imageView09;
		/**
		 * Image slots placed under the reposted original text, used instead of the ones above when
		 * the post is a repost.
		 */
		ImageView imageView0101, imageView0202, imageView0303, imageView0404,
				imageView0505, imageView0606, imageView0707, imageView0808,
				imageView0909;

		ImageView fj_iconUrl;
		TextView fj_text;

		// 附件
		LinearLayout attach_layout01, attach_layout02, attach_layout03,
				attach_layout04, attach_layout05, attach_layout06;

		TextView attach_name01, attach_name02, attach_name03, attach_name04,
				attach_name05, attach_name06;

		ImageView attach_icon01, attach_icon02, attach_icon03, attach_icon04,
				attach_icon05, attach_icon06;

		// 原文下附件
		LinearLayout attach_layout0101, attach_layout0202, attach_layout0303,
				attach_layout0404, attach_layout0505, attach_layout0606;

		TextView attach_name0101, attach_name0202, attach_name0303,
				attach_name0404, attach_name0505, attach_name0606;

		ImageView attach_icon0101, attach_icon0202, attach_icon0303,
				attach_icon0404, attach_icon0505, attach_icon0606;

	}


}
