/*
 * A side-bar floating ad icon that opens an ad dialog when clicked and shows a left or right image
 * depending on which half of the screen the window sits in. The constructor inflates the layout,
 * finds the icon and sets its click handler. The click handler reads the float state from
 * AdDataManagement, opens the matching AdWallManager dialog and then asks MyWindowManager to
 * create the small window. setParams stores the window parameters and picks the side image, and
 * updateViewSize pushes new parameters to the WindowManager. setFloatWindowBg chooses between a
 * static and an animated load by looking for ".gif" in the URL.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanveria.boyaaad.Config;
import com.lanveria.boyaaad.Entity.InitEntity;
import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.image.ImageLoader;
import com.lanveria.boyaaad.util.ResourceUtil;

import java.lang.reflect.Field;

public class FloatSidebarlView   extends LinearLayout {
        
        /** 
         * 记录小悬浮窗的宽度 
         */  
        public static int viewWidth;  
          
        /** 
         * 记录小悬浮窗的高度 
         */  
        public static int viewHeight;  
          
        /** 
         * 记录系统状态栏的高度 
         */  
        private static int statusBarHeight;  
          
        /** 
         * 用于更新小悬浮窗的位置 
         */  
        private WindowManager windowManager;  
          
        /** 
         * 小悬浮窗的参数 
         */  
        private WindowManager.LayoutParams mParams;  
          
        /** 
         * 记录当前手指位置在屏幕上的横坐标值 
         */  
        private float xInScreen;  
          
        /** 
         * 记录当前手指位置在屏幕上的纵坐标值 
         */  
        private float yInScreen;  
          
        /** 
         * 记录手指按下时在屏幕上的横坐标的值 
         */  
        private float xDownInScreen;  
          
        /** 
         * 记录手指按下时在屏幕上的纵坐标的值 
         */  
        private float yDownInScreen;  
          
          
        /** 
         * 记录手指按下时在小悬浮窗的View上的横坐标的值 
         */  
        private float xInView;  
          
        /** 
         * 记录手指按下时在小悬浮窗的View上的纵坐标的值 
         */  
        private float yInView;  
  
        /** 
         * 小悬浮窗的图标
         */  
        private LanveriaGifImageView mtvFloat; 
          
        /**
         * Used for resource lookups by name and as the owner of the dialogs opened on click.
         */
        Context mContext;  

        private long downTime; 
        
        private long upTime; 

        float offsetX;

        float offsetY;
        /**
         * 1为gif
         * 0为其他格式
         */
        public  int imageType=0;
          
        /** 
         * FloatSidebarlView的构造函数 
         *  
         * @param context 
         */  
        public FloatSidebarlView(Context context) {  
            super(context); 
            mContext=context;
            // Kept for the view's lifetime, because setParams reads the screen width from it and
            // updateViewSize relays layouts through it.
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
            // Inflating with this view as root makes the layout this view's children, so the
            // findViewById calls below search inside it.
            LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(mContext, "lanveria_ad_float_sidebar_small"), this);  
            View view = findViewById(ResourceUtil.getId(mContext, "ll_ad_sidebar"));
            
            // The cast needs the view with this id to be a LanveriaGifImageView, or a
            // ClassCastException is thrown here.
            mtvFloat  = (LanveriaGifImageView)view.findViewById(ResourceUtil.getId(mContext, "ad_tv_sidebar"));
            mtvFloat.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The click time goes into a static field shared with MyWindowManager.
					MyWindowManager.lastTouchFloatViewTime = System.currentTimeMillis();
					
					InitEntity mEntity = AdDataManagement.getInstance().getInitEntity();
					
					// Without an init entity the click does nothing, and no small window is
					// created either.
					if(mEntity!=null){
						
						// getFloatState() must not be null here. A state other than the three
						// shown opens no dialog but still reaches createSmallWindow below.
						if(mEntity.getFloatState().equals("squares")){
							
							AdWallManager.getInstance().showSudokuDialog(mContext, true, true);
							
						}else if(mEntity.getFloatState().equals("commend")){
							
							AdWallManager.getInstance().showClassifyDialog(mContext, true, true);
							
						}else if(mEntity.getFloatState().equals("hybrid")){
							
							AdWallManager.getInstance().showH5Dialog(mContext, true, true);
							
						}
						
						// This runs after whichever branch matched, so every click with an entity
						// also creates the small window, using the SDK ad id and secret.
						MyWindowManager.createSmallWindow(mContext, AdDataManagement.LANVERIA_SDK_AD_ID, AdDataManagement.LANVERIA_SDK_AD_SEC);
						
					}
				}
			});
            // These static sizes come from the inner layout's LayoutParams, so they hold the raw
            // width and height set there. The most recently built instance overwrites them.
            viewWidth =  view.getLayoutParams().width;
            viewHeight = view.getLayoutParams().height;
        }  

        /** 
         * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。 
         *  
         * @param params 
         *            小悬浮窗的参数 
         */  
        public void setParams(WindowManager.LayoutParams params) {  
            // The reference is kept, so later updateViewLayout calls use this same object.
            mParams = params;  
            int screenWidth  = windowManager.getDefaultDisplay().getWidth();
            windowManager.getDefaultDisplay().getHeight();
            // With a screen width of 1080, x = 600 is more than 540 and gets the right image. x =
            // 540 gets the left one.
            if(mParams.x >screenWidth/2){
            	setFloatWindowBg(Config.serverSiderRight,ResourceUtil.getDrawableId(mContext, "lanveria_ad_sidebar_right"),0);
            }else{
            	setFloatWindowBg(Config.serveSiderLeft,ResourceUtil.getDrawableId(mContext, "lanveria_ad_sidebar_left"),0);
            }
        }  

        /** 
         * 更新小悬浮窗在屏幕中的位置。 
         */  
        private void updateViewPosition() {  
            // Sends mParams as it stands. Nothing here changes x or y.
            windowManager.updateViewLayout(this, mParams);  
        }  
          
  
        
        
        public void updateViewSize(WindowManager.LayoutParams params){
        	mParams = params;
            // The new params are stored even when the view is not shown, and are applied only
            // while it is on screen.
            if(mParams != null && isShown()){
            	windowManager.updateViewLayout(this, mParams);
            }
        }
        /** 
         * 用于获取状态栏的高度。 
         *  
         * @return 返回状态栏高度的像素值。 
         */  
        private int getStatusBarHeight() {  
            // The value is cached in a static field, so a successful lookup happens once per
            // class. A failed lookup leaves 0 and is tried again on the next call.
            if (statusBarHeight == 0) {  
                try {  
                    // Reads the status bar dimension id from the platform's internal R$dimen by
                    // reflection. Any exception is printed and 0 is returned.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");  
                    Object o = c.newInstance();  
                    Field field = c.getField("status_bar_height");  
                    int x = (Integer) field.get(o);  
                    statusBarHeight = getResources().getDimensionPixelSize(x);  
                } catch (Exception e) {  
                    e.printStackTrace();  
                }  
            }  
            return statusBarHeight;  
        }  
  
        
        public void setFloatWindowBg(String ServerUrl,int defaultDrawable,int type){
        	// An empty URL stops any animation and shows the bundled drawable instead. When
        	// mtvFloat is null the method falls through, and the null check below skips the load.
        	if(ServerUrl.equals("") && mtvFloat!=null){
        		mtvFloat.stopMovie();
        		mtvFloat.setImageResource(defaultDrawable);
        		return;
        	}
        	// The match is a case-sensitive substring test: "a.gif?v=1" gives 1, and "a.GIF" gives
        	// 0.
        	if(ServerUrl.contains(".gif")){
        		imageType=1;
        	}else{
        		imageType=0;
        	}
        	if(mtvFloat!=null){
        		if(imageType==0){	
        			// A running animation is stopped before a static image replaces it.
        			mtvFloat.stopMovie();
        			ImageLoader.getInstance().load(ServerUrl, mtvFloat, defaultDrawable);
        		}else{
        			ImageLoader.getInstance().load(ServerUrl, mtvFloat, defaultDrawable,type);
        		}
        	}
        	
        }  

}
