/*
 * A Runnable that passes its stored URL, name-value parameters, context and listener to
 * HttpUtil.post; all four are fixed at construction, and the post runs on whichever thread
 * executes run().
 */
package com.lanveria.boyaaad.network.request;

import android.content.Context;

import com.lanveria.boyaaad.httpUtil.HttpUtil;
import com.lanveria.boyaaad.network.ResponseListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 提交给线程池的runable   真实的http 请求封装
 * 
 */
public class ServerRequestImpl implements Runnable{
	
	private String mUrl;
	private Context mContext;
	private ArrayList<BasicNameValuePair> mParams;
	private ResponseListener mResponseListener;
	
	public ServerRequestImpl(String url,ArrayList<BasicNameValuePair> params,Context mContext,ResponseListener mResponseListener){
		this.mUrl=url;
		this.mContext=mContext;
		this.mParams=params;
		this.mResponseListener=mResponseListener;
	}
	
	public void run() {
			HttpUtil.post(mUrl, mParams, mContext, mResponseListener);
	}
}
