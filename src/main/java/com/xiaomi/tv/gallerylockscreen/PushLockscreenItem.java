/*
 * Holds one pushed lockscreen wallpaper built from JSON: its id, title, download URL, tag ids and
 * play-strategy limits. Its local image path is the app cache's images folder plus the id, so the
 * existence checks are plain file lookups. The JSON factories return null when the text cannot be
 * parsed or when a required part, such as the tags array, is missing.
 */
package com.xiaomi.tv.gallerylockscreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushLockscreenItem{

	String mId ;
	String mTitle;
	String mDownloadUrl;
	List<String> mTagId = new ArrayList<String>();

	//私有策略下的播放最大次数 maxCount
	long mSelfStrategyPlayMaxCnt;
	//私有策略下的，本壁纸结束播放时间 endTime
	long mSelfStrategyPlayEndTime;
	//私有策略下的，本壁纸开始播放时间 beginTime
	long mSelfStrategyPlayStartTime;
	//全局策略下的播放的间隔 interval
	long mGlobalStrategyPlayInterval;
	//全局策略下的播放的次数(锁屏一次消耗一次) count
	int mGlobalStrategyPlayScreenOffCount;
	
	boolean exist(){
		return exist(mId) ;
	}
	
	static String getLocalPath(String id){
		return LockScreenAppDelegate.getInstance().getCacheDir() + "/images/" + id ;
	}

	public static String getItemCachePath(){
		return LockScreenAppDelegate.getInstance().getCacheDir() + "/images" ;
	}
	
	static boolean exist(String id){
		return new File(getLocalPath(id)).exists();
	}
	
	// 判断该Item是否已经失效
	boolean expired(){
		// An end time of 0 means no end, so only a positive end time that has already passed
		// counts as expired.
		return 0 < mSelfStrategyPlayEndTime && mSelfStrategyPlayEndTime < System.currentTimeMillis();
	}
	
	String getLocalPath(){
		return getLocalPath(mId);
	}
	
	GalleryRequestUrl getOnlineUrl(){
		return new GalleryRequestUrl(mDownloadUrl);
	}
	
	static PushLockscreenItem createFromJson(String jsonStr){
		PushLockscreenItem item = null ;
		try{
			JSONObject json = new JSONObject(jsonStr);
			item = createFromJson(json);
		}catch(JSONException ex){
			
		}
		return item ;
	}
	
	static PushLockscreenItem createFromJson(JSONObject json) {
		PushLockscreenItem item = null;
		try {
			item = new PushLockscreenItem();
			// Missing strings become null rather than empty.
			item.mId = json.optString("wallpaperId", null);
			item.mTitle = json.optString("name", null);
			
			String normalPrefix = json.optString("downloadUrlRoot", null);
			String webpUrlPath = json.optString("payloadLocator", null);
			// The download URL joins the root, a webp segment holding the preview width and
			// quality 100, and the payload locator; for example root "r/", width 1080 and locator
			// "p" give "r/webp/w1080q100/p".
			String webpUrlPrefix = String.format("webp/w%sq%s/",
					PushLockscreenUtils.getLockscreenPreviewWidth(), LockscreenConstants.IMAGE_QUALITY_PUSH_WALLPAPER);
			item.mDownloadUrl = normalPrefix + webpUrlPrefix + webpUrlPath;

			JSONObject globalStrategyObj = json.optJSONObject("globalStrategy");
			if (globalStrategyObj != null) {
				item.mGlobalStrategyPlayInterval = globalStrategyObj.optLong("interval", 0);
				item.mGlobalStrategyPlayScreenOffCount = globalStrategyObj.optInt("count", 0);
			}

			JSONObject localStrategyObj = json.optJSONObject("localStrategy");
			if (localStrategyObj != null) {
				item.mSelfStrategyPlayStartTime = localStrategyObj.optLong("beginTime", 0);
				item.mSelfStrategyPlayEndTime = localStrategyObj.optLong("endTime", 0);
				item.mSelfStrategyPlayMaxCnt = localStrategyObj.optInt("maxCount", 0);
			}

			// Unlike the optional fields above, tags are required: getJSONArray throws when they
			// are absent, and the catch turns that into a null item.
			JSONArray tagArray = json.getJSONArray("tags");
			int length = tagArray.length();
			for (int i = 0; i < length; ++i) {
				item.mTagId.add(tagArray.getString(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			item = null;
		}
		return item;
	}
	
	
}
