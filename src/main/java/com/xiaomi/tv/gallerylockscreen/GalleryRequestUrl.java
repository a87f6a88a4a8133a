/*
 * Describes one HTTP call: a base URL plus a parameter map that getParamUrl joins into URL-encoded
 * key=value pairs separated by '&'. The mbRequest flag decides where those pairs go. Objects built
 * by the static factories through the no-arg constructor send them as a POST body. Objects from
 * the String constructor would append them to the URL as a query string. Each factory fills in one
 * service endpoint and adds the device region from Build.getRegion().
 */
package com.xiaomi.tv.gallerylockscreen;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import miui.os.Build;

public class GalleryRequestUrl {

	protected static final String HOSTNAME = "images.service.example";

	private String mBaseUrl;
	private boolean mbRequest = true;
	private Map<String, String> mHeaders;
	private Map<String, String> mParameters;
	
	public GalleryRequestUrl() {
		
	}

	/**
	 * A plain URL with no parameters, used by ImageDecoder for direct file downloads; getUrl
	 * returns it unchanged.
	 */
	public GalleryRequestUrl(String url) {
		mBaseUrl = url;
		mbRequest = false;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public Map<String, String> getParameters() {
		return mParameters;
	}

	public boolean isRequest() {
		return mbRequest;
	}

	/**
	 * For request objects the parameters travel in the body, so only the base URL is returned.
	 * Otherwise a non-empty parameter string is appended after '?'.
	 */
	public String getUrl() {
		String url;
		if (mbRequest) {
			url = mBaseUrl;
		} else {
			String param = getParamUrl();
			if (param.length() > 0) {
				url = mBaseUrl + "?" + param;
			} else {
				url = mBaseUrl;
			}
		}
		return url;
	}

	/**
	 * Pairs appear in the map's iteration order, which is unspecified for the factories' HashMap.
	 * The final substring cuts off the trailing '&'.
	 */
	public String getParamUrl() {
		if (mParameters == null)
			return "";
		String param = new String();
		Iterator<Map.Entry<String, String>> iter = mParameters.entrySet().iterator();
		Map.Entry<String, String> entry;
		while (iter.hasNext()) {
			entry = iter.next();
			param += String.format("%s=%s", URLEncoder.encode(entry.getKey()), URLEncoder.encode(entry.getValue()));
			param += "&";
		}
		return param.substring(0, param.length() - 1);
	}
		
	static GalleryRequestUrl getPushLockscreenTagsSubscribeUrl(List<String> subscribeIds, List<String> unsubscribeIds, String src) {
		GalleryRequestUrl ret = new GalleryRequestUrl();
		ret.mBaseUrl = "https://" + HOSTNAME + "/thm/wallpaper/tag/subscribe";
		ret.mParameters = new HashMap<String, String>();
		ret.mParameters.put("currentWallpaperType", src);
		// List.toString gives "[a, b]", and stripping the brackets leaves a comma-and-space list.
		// For example [3, 7] becomes "3, 7", which URLEncoder turns into 3%2C+7.
		String subStr = subscribeIds.toString();
		ret.mParameters.put("subTagIds", subStr.substring(1, subStr.length() -1));
		// unSubTagIds is sent only when the list is non-empty, whereas subTagIds is always sent,
		// even if empty.
		if (unsubscribeIds.size() > 0) {
			String unSub = unsubscribeIds.toString();
			ret.mParameters.put("unSubTagIds", unSub.substring(1, unSub.length() -1));	
		}
		ret.mParameters.put("region", Build.getRegion());
		return ret;
	}

	static GalleryRequestUrl getPushLockscreenListUrl(List<String> tagList, int page) {
		GalleryRequestUrl ret = new GalleryRequestUrl();
		ret.mBaseUrl = "https://" + HOSTNAME + "/thm/wallpaper";
		ret.mParameters = new HashMap<String, String>();
		ret.mParameters.put("page",  Integer.toString(page));
		String subStr = tagList.toString();
		ret.mParameters.put("tagIds", subStr.substring(1, subStr.length() -1));
		ret.mParameters.put("region", Build.getRegion());
		return ret;
	}

	static GalleryRequestUrl getPushLockscreenTagsListUrl(int page) {
		GalleryRequestUrl ret = new GalleryRequestUrl();
		ret.mBaseUrl = "https://" + HOSTNAME + "/thm/wallpaper/tag";
 		ret.mParameters = new HashMap<String, String>();
		ret.mParameters.put("page",  Integer.toString(page));
		ret.mParameters.put("region", Build.getRegion());
		return ret;
	}

}
