/*
 * Supplies one tile per AdEntity for a list or grid. Each tile is sized from the screen metrics,
 * and the text size and icon URL are chosen from ScreenAdapterUtil's density. A tile shows an
 * install prompt when a file in the public "Download_Ad" directory matches the ad's name. It shows
 * a progress bar when DownloadCompleteBroadcastReceiver.downLoadHashMap, a static map it shares
 * with that receiver, holds an entry with the same adgroup_id. The directory is listed once, in
 * the constructor, so files that arrive later are not seen until a new adapter is built.
 */
package com.lanveria.boyaaad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.AdEntity;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.util.ResourceUtil;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class ClassifyAdapter extends BaseAdapter {
	    Context mActivity;
	    private LayoutInflater mInflater;
	    List<AdEntity> mAppList;
		/**
		 * Starts empty so the match loop in getView runs zero times when the directory is missing
		 * or can't be listed.
		 */
		File [] filelist = new File[0];
	    /**
	     * Takes a one-time snapshot of the download directory; getView only ever compares against
	     * this array.
	     */
	    public ClassifyAdapter(Context activity,List<AdEntity> autionList) {
	        mActivity = activity;
	        mAppList=autionList;
	        mInflater = LayoutInflater.from(mActivity);
			File downloadDir = new File(Environment.getExternalStoragePublicDirectory("/Download_Ad").getAbsolutePath());
			// isDirectory is false when the directory does not exist, which leaves filelist empty.
			if(downloadDir !=null && downloadDir.isDirectory() ){
				File[] listed = downloadDir.listFiles();
				// listFiles returns null on an I/O error, so the empty default is kept in that
				// case.
				if (listed != null) {
					filelist = listed;
				}
			}
	    }
	    @Override
		public int getCount() {
			// A null list counts as zero items.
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
	        // Inflates and looks up the child views once; a recycled view carries its holder in
	        // its tag.
	        if (convertView == null) {
	            convertView = mInflater.inflate(ResourceUtil.getLayoutId(mActivity,
						"lanveria_ad_app_classify_item"), null);
	            vHolder=new LanveriaViewHolder.AutionHolder();
	            vHolder.relativeLayout = (RelativeLayout)convertView.findViewById(ResourceUtil.getId(mActivity,"rl_classify_root"));
	            vHolder.ivIcon=(ImageView)convertView.findViewById(ResourceUtil.getId(mActivity,
						"lanveria_ad_classify_iv_icon"));
	            vHolder.fl = (FrameLayout)convertView.findViewById(ResourceUtil.getId(mActivity,"fl_ad_iv_root"));
	            vHolder.tvName=(TextView)convertView.findViewById(ResourceUtil.getId(mActivity,"tv_classify_name"));
	            vHolder.tvDownload=(TextView)convertView.findViewById(ResourceUtil.getId(mActivity,"lanveria_tv_ad_down_tip"));
				vHolder.progressBar = (ProgressBar)convertView.findViewById(ResourceUtil.getId(mActivity,"pr_ad_lanveria"));
				vHolder.tvMes = (TextView)convertView.findViewById(ResourceUtil.getId(mActivity,"tv_lanveria_install"));
	            convertView.setTag(vHolder);
	        } else {
	            vHolder = (LanveriaViewHolder.AutionHolder) convertView.getTag();
	        }
	        DisplayMetrics dm = new  DisplayMetrics();
	        dm =mActivity.getResources().getDisplayMetrics();
			// Called on every bind, so ScreenAdapterUtil.density follows the current display
			// metrics before any density check below.
			ScreenAdapterUtil.init(dm);
			float dpi = ScreenAdapterUtil.density;
			// Density buckets: [1.0, 1.4) gives 9dp text, [1.4, 1.8) gives 10dp, and anything
			// else, including below 1.0, gives 13dp name and 11dp message.
			if (dpi >= 1.0f && dpi < 1.4f) {
				vHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
				vHolder.tvMes.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
			}else if(dpi >= 1.4f && dpi < 1.8f) {
				vHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
				vHolder.tvMes.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			}else {
				vHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
				vHolder.tvMes.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
			}
	        RelativeLayout.LayoutParams  p =(RelativeLayout.LayoutParams )vHolder.relativeLayout.getLayoutParams();
	        // When isScreenChange reports true, heightPixels replaces widthPixels. For example,
	        // widthPixels 1080 at density 3.0 gives width (864 - leftButtonWidth - 30) / 3.
	        if(ScreenAdapterUtil.isScreenChange(mActivity)){
				p.width=(int)((dm.heightPixels*0.8-Config.leftButtonWidth-ScreenAdapterUtil.density*10)/3);
				p.height=(int)(dm.heightPixels*0.9 /3-Config.titleHeight-ScreenAdapterUtil.density*10);
			}else{
			p.width=(int)((dm.widthPixels*0.8-Config.leftButtonWidth-ScreenAdapterUtil.density*10)/3);
	        p.height=(int)(dm.widthPixels*0.9 /3-Config.titleHeight-ScreenAdapterUtil.density*10);
			}

			RelativeLayout.LayoutParams images = (RelativeLayout.LayoutParams)vHolder.fl.getLayoutParams();
			// UNSPECIFIED specs let tvName report its natural height at the text size set above,
			// before setText further down. That height then sets the progress bar and message
			// heights.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);

			android.widget.RelativeLayout.LayoutParams progerss;
			progerss=(RelativeLayout.LayoutParams)vHolder.progressBar.getLayoutParams();
			android.widget.RelativeLayout.LayoutParams btnP;
			btnP=(RelativeLayout.LayoutParams)vHolder.tvMes.getLayoutParams();
			android.widget.RelativeLayout.LayoutParams nameP;
			nameP=(RelativeLayout.LayoutParams)vHolder.tvName.getLayoutParams();
			vHolder.tvName.measure(w, h);

			// The icon box is 78% of tile height less 11dp, and the name gets 22%. For example,
			// p.height 300 at density 3 gives an icon of 234 - 33 = 201, a name height of 66 and a
			// progress width of 190.
			if(p.width>p.height){
				images.height =(int)(p.height*0.78-ScreenAdapterUtil.density*11);
				images.width =(int)(p.height*0.78-ScreenAdapterUtil.density*11);
				nameP.height=(int)(p.height*0.22);
				progerss.width=(int)(images.width*0.95);
				progerss.height=vHolder.tvName.getMeasuredHeight();
				btnP.height=vHolder.tvName.getMeasuredHeight();
			}else{
				images.height =(int)(p.height*0.78-ScreenAdapterUtil.density*11);
				images.width =(int)(p.height*0.78-ScreenAdapterUtil.density*11);
				nameP.height=(int)(p.height*0.22);
				progerss.width=(int)(images.width*0.95);
				progerss.height=vHolder.tvName.getMeasuredHeight();
				btnP.height=vHolder.tvName.getMeasuredHeight();
			}
			FrameLayout.LayoutParams down;
			down=(FrameLayout.LayoutParams)vHolder.tvDownload.getLayoutParams();
			// The download badge is a square 28% of the icon height; with a 201 icon that is 56.
			down.width=(int)(images.height *0.28);
			down.height=(int)(images.height*0.28);
			vHolder.relativeLayout.setLayoutParams(p);
			vHolder.fl.setLayoutParams(images);
			vHolder.progressBar.setLayoutParams(progerss);

	        AdEntity appInfo = mAppList.get(nowPostion);
	        if(appInfo!=null){
				Iterator<Map.Entry<Long, AdEntity>> iter = DownloadCompleteBroadcastReceiver.downLoadHashMap.entrySet().iterator();
				vHolder.tvName.setText(appInfo.getName());
				vHolder.tvName.setVisibility(View.VISIBLE);
				// Strips everything from ".apk" onward before comparing, so "Foo.apk" matches an
				// ad named "Foo". A match sets downState on the shared entity itself, and nothing
				// here sets it back.
				for (int i = 0; i <filelist.length ; i++) {
					String name = filelist[i].getName();
					if(name.contains(".apk")){
						int postion=name.indexOf(".apk");
						name=name.substring(0, postion);
					}
					if(name.equals(appInfo.getName())){
						appInfo.setDownState(1);
					}
				}
				// A downloaded ad shows the install text and hides the name and download badge.
				if(appInfo.getDownState()==1){//下载完毕，等待安装
					vHolder.tvMes.setVisibility(View.VISIBLE);
					vHolder.progressBar.setVisibility(View.GONE);
					vHolder.tvName.setVisibility(View.GONE);
					vHolder.tvMes.setText(ResourceUtil.getStringId(mActivity, "lanveria_ad_install"));
					vHolder.tvDownload.setVisibility(View.GONE);
				}else {
					vHolder.tvMes.setVisibility(View.GONE);
					vHolder.progressBar.setVisibility(View.GONE);
					vHolder.tvName.setVisibility(View.VISIBLE);
					vHolder.tvDownload.setVisibility(View.VISIBLE);
				}
				// Runs after the state block above, so a matching download entry overrides it with
				// a visible progress bar.
				while(iter.hasNext()){
					Map.Entry<Long, AdEntity> entry = iter.next();
					AdEntity downAdEntity = entry.getValue();
					if(appInfo.getAdgroup_id()==downAdEntity.getAdgroup_id()){
						// Sizes are copied from the map only while this entity's downSize is still
						// 0; after that the entity keeps its own values.
						if(appInfo.getDownSize()==0){
							appInfo.setDownSize(downAdEntity.getDownSize());
							appInfo.setTotalSize(downAdEntity.getTotalSize());
						}
						// Progress is downSize / totalSize scaled to 100 and cast to int.
						int persentage = (int)(appInfo.getDownSize()/appInfo.getTotalSize()*100);
						vHolder.progressBar.setProgress(persentage);
						vHolder.progressBar.setVisibility(View.VISIBLE);
						vHolder.tvName.setVisibility(View.GONE);
						vHolder.tvMes.setVisibility(View.GONE);
					}
				}
				String url ="";
				// Uses the same density buckets as the text size; density at or above 1.8, or
				// below 1.0, takes the hdpi URL.
				if(dpi >= 1.0f&&dpi < 1.4f){
					url=appInfo.getLdpiImageurl();
				}else if(dpi >=1.4f&& dpi < 1.8f){
					url=appInfo.getMdpiImageurl();
				}else{
					url=appInfo.getHdpiImageurl();
					// Fake bold is set on the view's own paint and is never cleared here, so a
					// recycled view keeps it.
					TextPaint  tp = vHolder.tvName.getPaint();
					tp.setFakeBoldText(true);
				}
	           // The default icon drawable is passed along with the URL and target view.
	           ImageLoader.getInstance().load(url,vHolder.ivIcon, ResourceUtil.getDrawableId(mActivity,"lanveria_ad_icon_defaut"));
	        }
	        return convertView;
	    }
}
