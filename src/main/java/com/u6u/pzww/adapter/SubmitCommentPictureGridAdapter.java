/*
 * Feeds a grid of pictures for a comment, where one entry of ICON type acts as the add-photo tile.
 * Local pictures are loaded through ThumbLoader, whose start, success and failure callbacks swap
 * in the placeholder, the thumbnail or the failure image. Deleting a picture removes it from the
 * shared pictureItemList. It then puts an ICON entry back if none remains and refreshes the grid.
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

import com.u6u.pzww.R;
import com.u6u.pzww.bo.PictureItem;
import com.u6u.pzww.utils.PictureType;
import com.u6u.pzww.utils.ThumbLoader;

import java.util.List;

public class SubmitCommentPictureGridAdapter extends BaseAdapter {
	
	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<PictureItem> pictureItemList = null;
	private ThumbLoader thumbLoader = null;
	private Bitmap defaultBmp = null;
	/**
	 * Both placeholder bitmaps are decoded once here and reused for every cell; they come from the
	 * same drawable.
	 */
	private Bitmap failureBmp = null;

	public SubmitCommentPictureGridAdapter(Activity context, List<PictureItem> pictureItemList) {
		this.context = context;
		this.pictureItemList = pictureItemList;
		this.inflater = LayoutInflater.from(this.context);
		this.thumbLoader = new ThumbLoader(context);
		this.defaultBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
		this.failureBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
	}

	@Override
	public int getCount() {
		return pictureItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return pictureItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the pictures' own image ids, not positions.
		return pictureItemList.get(position).getImageId();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_submit_comment_picture, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.delete_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A cell is bound only when the grid holds exactly position children; position 2, for
		// example, binds while two cells are attached. Otherwise the view is returned unchanged.
		if (parent.getChildCount() == position) {
			
			final PictureItem item = pictureItemList.get(position);
			if (item.getImageType() != PictureType.ICON.getIndex()) {
				// Clears any add-photo background a recycled icon cell may still carry.
				viewHolder.imageView.setBackgroundDrawable(null);
				// The delete button shows only for items marked checked.
				viewHolder.deleteView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
				final ImageView thumbView = viewHolder.imageView;
				thumbLoader.loadBitmap(PictureType.LOCAL, item.getImagePath(), new ThumbLoader.ThumbLoaderListener() {
					
					@Override
					public void onLoadSuccess(Bitmap bitmap) {
						thumbView.setImageBitmap(bitmap);
					}
					
					@Override
					public void onLoadStart() {
						thumbView.setImageBitmap(defaultBmp);
					}
					
					@Override
					public void onLoadFail() {
						thumbView.setImageBitmap(failureBmp);
					}
				});
			} else {
				viewHolder.imageView.setImageBitmap(null);
				viewHolder.imageView.setBackgroundResource(R.drawable.add_photo);
				// A recycled cell may still show a picture's delete button.
				viewHolder.deleteView.setVisibility(View.GONE);
			}
			
			viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The captured item is removed by object, not by position.
					pictureItemList.remove(item);
					viewHolder.deleteView.setVisibility(View.GONE);
					
					boolean isAddPictureIconExist = false;
					for (PictureItem pictureItem : pictureItemList) {
						if (pictureItem.getImageType() == PictureType.ICON.getIndex()) {
							isAddPictureIconExist = true;
							break;
						}
					}
					
					// If no ICON entry remains, the add-photo tile is appended at the end; e.g.
					// when the list held only pictures, deleting one brings the tile back.
					if (!isAddPictureIconExist) {
						pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
					}
					
					notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}
	
	static final class ViewHolder {
		ImageView imageView;
		ImageView deleteView;
	}
}
