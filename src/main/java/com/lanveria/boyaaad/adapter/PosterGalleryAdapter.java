/*
 * Feeds a Gallery one poster image per AdEntity, with each cell filling the gallery. It picks the
 * image URL from ScreenAdapterUtil.density and hands it to ImageLoader with a background drawable
 * as a fallback. It reads density without calling ScreenAdapterUtil.init itself, so the value is
 * whatever the last init call set.
 */
package com.lanveria.boyaaad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.util.List;

public class PosterGalleryAdapter extends BaseAdapter {
	
	private Context mActivity;
	private LayoutInflater mInflater;

    List<AdEntity> mActList;	

	
	public PosterGalleryAdapter(Context activity,
			List<AdEntity> actList) {
		mActivity = activity;
		mActList = actList;		
		mInflater = LayoutInflater.from(mActivity);       
    }
	
	@Override
	public int getCount() {		
		return mActList==null?0:mActList.size();
	}

	@Override
	public AdEntity getItem(int position) {
		
		return mActList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		LanveriaViewHolder.BannerHolder vHolder;	
		// A new cell gets Gallery.LayoutParams at MATCH_PARENT in both directions. The gallery is
		// the parent, so its own param type is used; recycled cells keep these params.
		if (convertView == null) {			
			convertView = mInflater.inflate(ResourceUtil.getLayoutId(mActivity, "lanveria_ad_gridview_item_act"), null);
			vHolder  = new LanveriaViewHolder.BannerHolder();
			vHolder.adIv=(ImageView)convertView.findViewById(ResourceUtil.getId(mActivity, "iv_ad_poster"));
			Gallery.LayoutParams param =  new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);  
			convertView.setLayoutParams(param);
			convertView.setTag(vHolder);
		}else {
			vHolder = (LanveriaViewHolder.BannerHolder) convertView.getTag();
		}
		float dpi = ScreenAdapterUtil.density;

        String url ="";
		// Density buckets: [1.0, 1.4) uses the ldpi URL, [1.4, 1.8) uses mdpi, and anything else,
		// including below 1.0, uses hdpi.
		if(dpi >= 1.0f&&dpi < 1.4f){
		    url=getItem(position).getLdpiImageurl();
		}else if(dpi >=1.4f&& dpi < 1.8f){
		    url=getItem(position).getMdpiImageurl();
		}else{
		    url=getItem(position).getHdpiImageurl();
		}
	   // lanveria_ad_act_bg is passed as the fallback drawable with the URL.
	   ImageLoader.getInstance().load(url,vHolder.adIv, ResourceUtil.getDrawableId(mActivity, "lanveria_ad_act_bg"));
		return convertView;
	}
	


}
