/*
 * Lists visitor comments, each row showing a portrait, phone, date, score, optional text and an
 * optional grid of attached images. getView fills a recycled row and loads the portrait through
 * Universal Image Loader with cached display options. For rows with images it builds a fresh
 * ImageGridAdapter plus a click listener that opens ImagePagerActivity on the tapped image. The
 * inner grid adapter uses the outer inflater and displays thumbnail URLs derived by ImageUtils
 * from each image path. setList swaps the backing list, and getCount and getItem treat a null list
 * as empty.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.pzww.R;
import com.u6u.pzww.activity.ImagePagerActivity;
import com.u6u.pzww.bo.GetCommentData;
import com.u6u.pzww.bo.PictureItem;
import com.u6u.pzww.utils.ImageUtils;
import com.u6u.pzww.utils.PictureType;
import com.u6u.pzww.widget.CustomGridView;
import com.u6u.pzww.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Activity context = null;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options = null;
	private List<GetCommentData.VisitorCommentInfo> list = null;

	public CommentListAdapter(Activity context, List<GetCommentData.VisitorCommentInfo> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;

		// Both loading and failure show the default portrait; images are cached in memory and on
		// disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_default_cover).showImageOnFail(R.drawable.user_default_cover).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setList(List<GetCommentData.VisitorCommentInfo> list) {
		this.list = list;
	}

	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	public Object getItem(int position) {
		return this.list != null ? this.list.get(position) : null;
	}

	public long getItemId(int position) {
		// Ids are just row positions, not values taken from the comment data.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GetCommentData.VisitorCommentInfo model = this.list.get(position);
		// A null, empty or whitespace-only face URL skips the loader and shows the default
		// portrait directly.
		if (model.face != null && !model.face.trim().isEmpty()) {
			ImageLoader.getInstance().displayImage(model.face, holder.portraitView, options);
		} else {
			holder.portraitView.setImageResource(R.drawable.user_default_cover);
		}
		holder.phoneView.setText(model.tel);
		holder.dateView.setText(model.dtime);
		holder.scoreView.setText(model.points + "分");
		// Blank content hides the text view entirely instead of leaving an empty line.
		if (model.content != null && !model.content.trim().isEmpty()) {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(model.content);
		} else {
			holder.textView.setVisibility(View.GONE);
		}
		if (model.imgs != null && model.imgs.length != 0) {
			holder.imageGridView.setVisibility(View.VISIBLE);
			// Each image URL becomes a PictureItem of the REMOTE type, and the list is rebuilt on
			// every bind.
			List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
			for (int i = 0; i < model.imgs.length; i++) {
				PictureItem item = new PictureItem(PictureType.REMOTE.getIndex());
				item.setImagePath(model.imgs[i]);
				pictureItemList.add(item);
			}
			holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// This position is the tapped cell inside the image grid, and it shadows getView's
				// row position.
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					// Copies all of this comment's image URLs so the pager can page through them,
					// starting at image_index.
					ArrayList<String> urls = new ArrayList<String>();
					for (int i = 0; i < model.imgs.length; i++) {
						urls.add(model.imgs[i]);
					}
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
				}
			});
			// A new adapter is made on each bind, so a recycled row never keeps the previous
			// comment's images.
			ImageGridAdapter adapter = new ImageGridAdapter(pictureItemList);
			holder.imageGridView.setAdapter(adapter);
		} else {
			holder.imageGridView.setVisibility(View.GONE);
		}
		return convertView;
	}

	final class ImageGridAdapter extends BaseAdapter {
		private List<PictureItem> pictureItemList = null;

		public ImageGridAdapter(List<PictureItem> pictureItemList) {
			this.pictureItemList = pictureItemList;
		}

		public int getCount() {
			return this.pictureItemList.size();
		}

		public Object getItem(int position) {
			return this.pictureItemList.get(position);
		}

		public long getItemId(int position) {
			return this.pictureItemList.get(position).getImageId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder = null;
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = inflater.inflate(R.layout.item_comment_image, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// Only load when the view is actually being added, not on repeated measure passes
			if (parent.getChildCount() == position) {
				PictureItem item = this.pictureItemList.get(position);
				// The derived thumbnail URL, not the full image path, is what the cell displays.
				ImageLoader.getInstance().displayImage(ImageUtils.parseThumbnailUrl(item.getImagePath()), holder.imageView);
			}
			return convertView;
		}
	}

	static final class ViewHolder {
		RoundImageView portraitView;
		TextView phoneView;
		TextView dateView;
		TextView scoreView;
		TextView textView;
		CustomGridView imageGridView;

		public ViewHolder(View view) {
			portraitView = (RoundImageView) view.findViewById(R.id.portrait);
			phoneView = (TextView) view.findViewById(R.id.phone);
			dateView = (TextView) view.findViewById(R.id.date);
			scoreView = (TextView) view.findViewById(R.id.score);
			textView = (TextView) view.findViewById(R.id.text);
			imageGridView = (CustomGridView) view.findViewById(R.id.imgs);
		}
	}

	static final class ImageViewHolder {
		ImageView imageView;
	}
}
