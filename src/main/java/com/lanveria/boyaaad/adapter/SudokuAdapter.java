/*
 * Builds square grid tiles, three across 80% of the screen width, or of its height when
 * ScreenAdapterUtil.isScreenChange is true. The icon fills the tile less the name's natural
 * height, and a background image is half the icon's size. The icon URL comes from the density
 * bucket, as in the other adapters. setLine hides a divider view for items in the final row of
 * three, and it is only ever set to INVISIBLE, never back.
 */
package com.lanveria.boyaaad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SudokuAdapter extends BaseAdapter {
	    Context mActivity;
	    private LayoutInflater mInflater;
	    List<AdEntity> mAppList;
	    public SudokuAdapter(Context activity,List<AdEntity> autionList) {
	        mActivity = activity;
	        mAppList=autionList;
	        mInflater = LayoutInflater.from(mActivity);
	    }
	    @Override
		public int getCount() {
			return mAppList==null?0:mAppList.size();
	    }
	    @Override
		public AdEntity getItem(int position) {
	        return mAppList.get(position);
	    }
	    @Override
		public long getItemId(int position) {
	        return position;
	    }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        final LanveriaViewHolder.AutionHolder vHolder;
			final int nowPostion=position;
	        // Looks up the tile's child views once, including the divider "sudo_line" and
	        // background "sudo_iv_bg", and keeps them in the tag.
	        if (convertView == null) {
	            convertView = mInflater.inflate(ResourceUtil.getLayoutId(mActivity,
						"lanveria_ad_app_grid_item"), null);
	            vHolder=new LanveriaViewHolder.AutionHolder();
	            vHolder.relativeLayout =(RelativeLayout)convertView.findViewById(ResourceUtil.getId(mActivity,"rl_sodu_root"));
	            vHolder.ivIcon=(ImageView)convertView.findViewById(ResourceUtil.getId(mActivity,
						"iv_icon"));
	            vHolder.tvName=(TextView)convertView.findViewById(ResourceUtil.getId(mActivity,"tv_name"));
	            vHolder.v=convertView.findViewById(ResourceUtil.getId(mActivity,"sudo_line"));
				vHolder.ivBg=(ImageView)convertView.findViewById(ResourceUtil.getId(mActivity,"sudo_iv_bg"));
	            convertView.setTag(vHolder);
	        } else {
	            vHolder = (LanveriaViewHolder.AutionHolder) convertView.getTag();
	        }
	        DisplayMetrics dm = new  DisplayMetrics();
	        dm =mActivity.getResources().getDisplayMetrics();
			// Refreshes the static density on every bind before it is used in the sizes below.
			ScreenAdapterUtil.init(dm);
	        RelativeLayout.LayoutParams  p =(RelativeLayout.LayoutParams )vHolder.relativeLayout.getLayoutParams();
			// Width and height are equal, so tiles are square. For example, widthPixels 1080 at
			// density 3.0 gives 864 / 3 - 15 = 273.
			if(ScreenAdapterUtil.isScreenChange(mActivity)==true){
				p.width=(int)((dm.heightPixels*0.8)/3-ScreenAdapterUtil.density*5);
				p.height=(int)((dm.heightPixels*0.8)/3-ScreenAdapterUtil.density*5);
			}else{
				p.width=(int)((dm.widthPixels*0.8)/3-ScreenAdapterUtil.density*5);
				p.height=(int)((dm.widthPixels*0.8)/3-ScreenAdapterUtil.density*5);
			}


			FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams)vHolder.ivBg.getLayoutParams();
			FrameLayout.LayoutParams images = (FrameLayout.LayoutParams)vHolder.ivIcon.getLayoutParams();
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Measures the name before setText below, so the height reflects the text the view
			// already holds.
			vHolder.tvName.measure(w, h);

			// Icon side is tile height minus name height minus 13dp. For example, 273 - 45 - 39 =
			// 189, which makes the background side 94.
			images.height=(int)(p.height-vHolder.tvName.getMeasuredHeight()-13*ScreenAdapterUtil.density);
			images.width=(int)(p.height-vHolder.tvName.getMeasuredHeight()-13*ScreenAdapterUtil.density);
			bgParams.height = (int)(images.height*0.5);
			bgParams.width = (int)(images.height*0.5);
			vHolder.ivBg.setLayoutParams(bgParams);
			vHolder.relativeLayout.setLayoutParams(p);
			vHolder.ivIcon.setLayoutParams(images);

	        // A null entry leaves the recycled view's old text and image in place.
	        AdEntity appInfo = mAppList.get(nowPostion);
	        if(appInfo!=null){
	        	vHolder.tvName.setText(appInfo.getName());
				float dpi = ScreenAdapterUtil.density;

				String url ="";
				// Density at or above 1.8, or below 1.0, falls through to the hdpi URL.
				if(dpi >= 1.0f&&dpi < 1.4f){
					url=appInfo.getLdpiImageurl();
				}else if(dpi >=1.4f&& dpi < 1.8f){
					url=appInfo.getMdpiImageurl();
				}else{
					url=appInfo.getHdpiImageurl();
				}
				ImageLoader.getInstance().load(url,vHolder.ivIcon, ResourceUtil.getDrawableId(mActivity, "lanveria_ad_icon_defaut"));
	        }
			return convertView;
		}
		
		/**
		 * With three columns, an item is in the final row when position + 3 reaches the list size.
		 * For size 7, position 4 is hidden and position 3 is not.
		 */
		private void setLine(int position ,View view){
			int num=3;
			if(position+num>=mAppList.size()){
				view.setVisibility(View.INVISIBLE);
			}
		}
	
}
