/*
 * Binds a list of PictureItem records to grid cells that show a folder label and a thumbnail
 * loaded asynchronously by ThumbLoader from each item's local image path. getView reuses recycled
 * cells through a ViewHolder kept in the view tag. It stores the item's image id as the
 * ImageView's tag, then starts a load whose success and failure callbacks compare that tag before
 * writing a bitmap. getCount and getItem read the caller's list directly, so it must not be null.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.PictureItem;
import com.u6u.pzww.utils.PictureType;
import com.u6u.pzww.utils.ThumbLoader;

import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<PictureItem> pictureItemList = null;
	private ThumbLoader thumbLoader = null;
	/**
	 * Shown while a load is in progress; it is decoded once in the constructor and shared by every
	 * cell.
	 */
	private Bitmap defaultBmp = null;
	/**
	 * Set when a load fails; it is decoded from the same drawable resource as defaultBmp.
	 */
	private Bitmap failureBmp = null;

	public AlbumGridAdapter(Activity context, List<PictureItem> pictureItemList) {
		this.context = context;
		this.pictureItemList = pictureItemList;
		inflater = LayoutInflater.from(this.context);
		thumbLoader = new ThumbLoader(context);
		defaultBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
		failureBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
	}

	public int getCount() {
		return pictureItemList.size();
	}

	public Object getItem(int position) {
		return pictureItemList.get(position);
	}

	public long getItemId(int position) {
		// The picture's image id, the same value that getView stores as the thumbnail tag.
		return pictureItemList.get(position).getImageId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_album, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.selectView = (ImageView) convertView.findViewById(R.id.select_view);
			holder.folderView = (TextView) convertView.findViewById(R.id.folder_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PictureItem item = pictureItemList.get(position);
		holder.folderView.setVisibility(View.VISIBLE);
		holder.folderView.setText(item.getFolderLabel());
		// Tagging before the load starts lets the callbacks detect whether this ImageView was
		// rebound to another item in the meantime.
		holder.imageView.setTag(item.getImageId());
		final ImageView thumbView = holder.imageView;
		// The listener is created per bind; a late result is dropped once the ImageView's tag shows
		// it was bound again to another item.
		thumbLoader.loadBitmap(PictureType.LOCAL, item.getImagePath(), new ThumbLoader.ThumbLoaderListener() {

			public void onLoadSuccess(Bitmap bitmap) {
				if (thumbView.getTag().equals(item.getImageId())) {
					thumbView.setImageBitmap(bitmap);
				}
			}

			public void onLoadStart() {
				// Not guarded by the tag check, so the placeholder is put up at the start of every
				// load.
				thumbView.setImageBitmap(defaultBmp);
			}

			public void onLoadFail() {
				if (thumbView.getTag().equals(item.getImageId())) {
					thumbView.setImageBitmap(failureBmp);
				}
			}
		});
		return convertView;
	}

	static final class ViewHolder {

		ImageView imageView;
		ImageView selectView;
		TextView folderView;
	}
}
