/*
 * Grid adapter for album photos. Each cell shows a placeholder, then the thumbnail loaded through
 * ThumbLoader, plus a check mark for selected photos. Because cells are recycled, each thumbnail
 * ImageView is tagged with the path it should show. Load callbacks compare that tag with their own
 * photo's path before they write to the view, so a late result for an earlier photo is dropped.
 */
package com.u6u.pzww.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.u6u.pzww.R;
import com.u6u.pzww.bo.PictureItem;
import com.u6u.pzww.utils.PictureType;
import com.u6u.pzww.utils.ThumbLoader;

import java.util.List;

/**
 * 相册照片表格适配器：缩略图异步加载，选中的照片显示选中标记。
 * 在后台线程中构造，所以构造方法不操作视图。
 */
public class AlbumPhotoGridAdapter extends BaseAdapter {

	private Activity context = null;
	private List<PictureItem> pictureItemList = null;
	private ThumbLoader thumbLoader = null;

	/**
	 * gridView是显示照片的表格；格子是否仍显示某张照片由格子自己的tag判断，所以不需要保存它
	 */
	public AlbumPhotoGridAdapter(Activity context, List<PictureItem> pictureItemList, GridView gridView) {
		this.context = context;
		this.pictureItemList = pictureItemList;
		// A single loader serves all cells of this adapter.
		thumbLoader = new ThumbLoader(context);
	}

	public int getCount() {
		return pictureItemList != null ? pictureItemList.size() : 0;
	}

	public Object getItem(int position) {
		return pictureItemList != null ? pictureItemList.get(position) : null;
	}

	public long getItemId(int position) {
		// Uses the photo's image id rather than its position, so ids stay tied to photos.
		return pictureItemList.get(position).getImageId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// 带上表格作父视图，格子才保留布局里的固定高度
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PictureItem item = pictureItemList.get(position);
		// GONE rather than INVISIBLE for unchecked photos; the state is reset on every bind so
		// that recycled cells do not keep an old mark.
		holder.selectView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
		// 格子会被复用，用tag标记它当前显示的照片
		final ImageView thumbView = holder.imageView;
		// The tag must be set before loadBitmap, so that a callback arriving at once already sees
		// the current path.
		thumbView.setTag(item.getImagePath());
		thumbLoader.loadBitmap(PictureType.LOCAL, item.getImagePath(), new ThumbLoader.ThumbLoaderListener() {

			public void onLoadStart() {
				// Clears any bitmap left from the cell's earlier photo while the new one loads.
				thumbView.setImageResource(R.drawable.default_cover);
			}

			public void onLoadSuccess(Bitmap bitmap) {
				// 加载期间格子可能已换成别的照片，此时丢弃结果
				if (isStillShown()) {
					thumbView.setImageBitmap(bitmap);
				}
			}

			public void onLoadFail() {
				if (isStillShown()) {
					thumbView.setImageResource(R.drawable.default_cover);
				}
			}

			private boolean isStillShown() {
				// Example: a cell shows photo A, is scrolled and rebound to B, and A's load then
				// finishes. The tag is now B's path, so the check fails and A's bitmap is not
				// drawn. A null path never matches.
				return item.getImagePath() != null && item.getImagePath().equals(thumbView.getTag());
			}
		});
		return convertView;
	}

	/**
	 * Found once per inflated cell and stored in its tag, so binds skip the findViewById lookups.
	 */
	static final class ViewHolder {
		ImageView imageView;
		ImageView selectView;

		ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.image_view);
			selectView = (ImageView) view.findViewById(R.id.select_view);
			// 照片表格不显示相册名
			view.findViewById(R.id.folder_view).setVisibility(View.GONE);
		}
	}
}
