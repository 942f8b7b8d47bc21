/*
 * Caches the child views of an inflated row so adapters look them up once and fetch them from the
 * view's tag on reuse. BannerHolder serves the poster gallery and AutionHolder serves the classify
 * and grid tiles; each adapter fills only the fields it looks up.
 */
package com.lanveria.boyaaad.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LanveriaViewHolder {
    
	public static class BannerHolder{
		ImageView adIv;
	}

	public static class AutionHolder{
		ImageView ivIcon;
		TextView tvName;
		View v;
		ProgressBar progressBar;
		FrameLayout fl;
		TextView tvMes;
		TextView tvDownload;
		RelativeLayout relativeLayout;
		ImageView ivBg;
	}
	
}
