/*
 * Turns lockscreen tags into list rows with a title, a count line, a checkbox and a thumbnail, and
 * keeps the set of tag ids the user likes. Construction fills that set from the saved ids when the
 * magazine is working and otherwise clears the saved list. It then puts the built-in system tag
 * first and marks the group finished when online data cannot be requested. More tags come from
 * TagAsyncLoadMoreDataTask, which parses a per-cursor file cache of the tag list and downloads it
 * first when it is stale. Row taps ask the TagSelectListener before toggling an id in the shared
 * set, which the activity reads when applying.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

class LockscreenTagAdapter extends AsyncAdapter<PushTagItem> {

	private AsyncTaskObserver mDataObserver ;
	/**
	 * Live selection, handed out by reference through getUserLikeTagsSet and to the select
	 * listener; it changes only on accepted row taps.
	 */
	private HashSet<String> mUserLikeTagsSet = new HashSet<String>() ;
	private TagSelectListener mTagSelectListener ;
	
	private Activity mActivity ;
	private LayoutInflater mInflater ;
	private ImageDecoder mImageDecoder ;
	
	public LockscreenTagAdapter(Activity activity) {
		mActivity = activity ;
		mInflater = LayoutInflater.from(mActivity);
		
		setAutoLoadMoreStyle(2);
		
		mImageDecoder = new ImageDecoder();
		initDataSet();
	}
	
	private void initDataSet(){
		if (PushLockscreenManager.getInstance().isLockscreenMagazineWorking()) {
			List<String> userLikeTags = PushLockscreenUtils.loadUserLikeTagListOnlyId();
			for (String tmp : userLikeTags) {
				mUserLikeTagsSet.add(tmp);
			}
		} else {
			// With the magazine not working, the saved list is reset to empty, so the activity's
			// later diff treats every checked tag as newly subscribed.
			PushLockscreenUtils.saveUserLikeTagListOnlyId(new ArrayList<String>());
		}

		getDataGroup(0).add(buildSystemLockscreenTagItem());
		// Online data is allowed on non-international builds, or on international builds whose
		// region equals "IN" ignoring case; otherwise the group is marked as at its bottom and
		// only the system item appears.
		getDataGroup(0).setReachBottom(!canRequestOnlineData());		
	}
	
	private static boolean canRequestOnlineData(){
		return !Build.IS_INTERNATIONAL_BUILD || Build.getRegion().equalsIgnoreCase("IN") ;
	}
	
	static final String TAG_ID_SYSTEM_DEFAULT = "tag_id_system_default";
	
	private PushTagItem buildSystemLockscreenTagItem() {
		PushTagItem localTagItem = new PushTagItem();
		localTagItem.mId = TAG_ID_SYSTEM_DEFAULT;
		localTagItem.mTitle = mActivity.getString(R.string.lockscreen_magazine_system_title);

		File file = new File("/system/media/lockscreen/");
		if (file.isDirectory()) {
			// The system item's count is the number of entries in that directory; if the path is
			// not a directory the count stays unset and its summary line is hidden.
			localTagItem.mSubscribeCount = String.valueOf(file.list().length);
		}
		return localTagItem;
	}
	
	static interface TagSelectListener{
		boolean allowStateChanged(PushTagItem tagItem , HashSet<String> currentSelectedSet) ;
	}
	
	Set<String> getUserLikeTagsSet(){
		return mUserLikeTagsSet ;
	}
	
	void setDataObserver(AsyncTaskObserver dataLoadObserver, TagSelectListener tagSelectListener) {
		mDataObserver = dataLoadObserver ;
		mTagSelectListener = tagSelectListener ;
	}
	
	@Override
	protected View bindContentView(View contentView, List<PushTagItem> data,
			int itemType, int groupPosition, int groupType) {
		
		View rootView = contentView ;
		if(rootView == null){
			rootView = mInflater.inflate(R.layout.lockcreen_magazine_list_item ,null);
		}
		
		// Each row binds the first element of its data list.
		PushTagItem tagItem = data.get(0);
		TextView titleView = rootView.findViewById(R.id.title);
		titleView.setText(tagItem.mTitle);
		
		TextView subscribeCountView = rootView.findViewById(R.id.summary);
		if (!TextUtils.isEmpty(tagItem.mSubscribeCount)) {
			subscribeCountView.setVisibility(View.VISIBLE);
			if(TAG_ID_SYSTEM_DEFAULT.equals(tagItem.mId)){
				subscribeCountView.setText(mActivity.getString(R.string.lockscreen_magazine_system_subscribe,
						tagItem.mSubscribeCount));
			}else{
				subscribeCountView.setText(mActivity.getString(R.string.lockscreen_magazine_subscribe,
						tagItem.mSubscribeCount));
			}
		} else {
			subscribeCountView.setVisibility(View.GONE);
		}

		CheckBox checkBox = rootView.findViewById(R.id.checkbox);
		// The checkbox is set from the set on every bind, so a reused view never keeps another
		// row's state.
		checkBox.setChecked(mUserLikeTagsSet.contains(tagItem.mId));
		
		AsyncDecodeImageView imageView = rootView.findViewById(R.id.thumbnail);
		// The system item uses a bundled drawable and clears the decoder, so a reused view does
		// not keep decoding an online thumbnail.
		if(TAG_ID_SYSTEM_DEFAULT.equals(tagItem.mId)){
			imageView.setImageResource(R.drawable.lockscreen_magazine_system_thumbnail);
			imageView.setDecoder(null);
		}else{
			// Thumbnails are cached under the cache directory's list folder, keyed by "thumbnail"
			// plus the tag id, with the online URL as the source.
			String localPath = getThumbnailCache("thumbnail" + tagItem.mId);
			String onlineUrl = tagItem.mThumbnailUrl;
			ImageUtils.ImageJobInfo imageJobInfo = new ImageUtils.ImageJobInfo(localPath, onlineUrl);
			int imageRadius = mActivity.getResources().getDimensionPixelSize(R.dimen.lockcreen_magazine_thumbnail_round_corner_radius);
			int borderSize = mActivity.getResources().getDimensionPixelSize(R.dimen.lockcreen_magazine_thumbnail_round_border_size);
			imageJobInfo.mDecodeOption = new ImageUtils.CropOption(imageRadius, imageRadius, borderSize, 0);
			imageView.setDecoder(mImageDecoder);
			imageView.setDecodeInfo(imageJobInfo);
		}
		
		// The item is stored as the view tag, so the click handler reads the row's current item
		// even after the view is rebound to another one.
		rootView.setTag(tagItem);
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PushTagItem item = (PushTagItem)v.getTag();
				HashSet<String> currentSelectedSet = mUserLikeTagsSet;
				// With no listener, every change is allowed.
				boolean allowStateChanged = mTagSelectListener == null 
						|| mTagSelectListener.allowStateChanged(item, currentSelectedSet) ;
				if (allowStateChanged) {
					// Toggles the id: an absent id is added and the box checked, a present id is
					// removed and the box cleared.
					boolean select = !currentSelectedSet.contains(item.mId);
					if (select) {
						currentSelectedSet.add(item.mId);
					} else {
						currentSelectedSet.remove(item.mId);
					}

					CheckBox checkBox = v.findViewById(R.id.checkbox);
					checkBox.setChecked(select);
				}
			}
		});
		return rootView;
	}

	@Override
	protected List<AsyncAdapter<PushTagItem>.AsyncLoadMoreDataTask> getLoadMoreDataTask() {

		List<AsyncAdapter<PushTagItem>.AsyncLoadMoreDataTask> tasks = new ArrayList<AsyncAdapter<PushTagItem>.AsyncLoadMoreDataTask>();
		AsyncAdapter<PushTagItem>.AsyncLoadMoreDataTask dataTask = new TagAsyncLoadMoreDataTask();
		// Each call builds one new task carrying the current data observer.
		dataTask.addObserver(mDataObserver);
		tasks.add(dataTask);
		return tasks;
	}

	private String getThumbnailCache(String url) {
		return mActivity.getCacheDir() + File.separator + "list" + File.separator
				+ PushLockscreenUtils.getStandardFileName(url);
	}
	
	private String getCachePath(String url){
		// Cached list pages live in the files directory; the caller names each one "list" plus the
		// request's parameter string, so every cursor gets its own file.
		return mActivity.getFilesDir() + File.separator + File.separator + PushLockscreenUtils.getStandardFileName(url);
	}
	
	class TagAsyncLoadMoreDataTask extends AsyncAdapter<PushTagItem>.AsyncLoadMoreDataTask {

		/**
		 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
		 */
		private static final long CACHE_VALID_TIME = 1000 * 60 * 60 * 24;

		@Override
		protected List<PushTagItem> loadMoreData(AsyncAdapter.AsyncLoadMoreParams params) {

			PagingList<PushTagItem> dataList = null;
			GalleryRequestUrl url = GalleryRequestUrl.getPushLockscreenTagsListUrl(params.cursor);

			String path = getCachePath("list" + url.getParamUrl()) ;
			// refresh the cached tag list once it is older than a day (or missing)
			boolean expired = (System.currentTimeMillis() - new File(path).lastModified() > CACHE_VALID_TIME);
			if (expired) {
				GalleryNetworkHelper.downloadFile(url, path);
			}
			
			try {
				// The same path is parsed whether or not a download was attempted or succeeded.
				Pair<Integer, JSONObject> data = GalleryLockScreenJsonDataParser.parseBaseJsonData(new File(path));
				// Only a zero status with a body yields a list; otherwise, or on any exception,
				// null is returned.
				if (data.first == LockscreenConstants.API_RESPONSE_CODE_COMMON_SUCCESS && data.second != null) {
					JSONArray tagList = data.second.optJSONArray("tags");
					dataList = new PagingList<PushTagItem>();
					for (int i = 0; i < tagList.length(); i++) {
						PushTagItem item = PushTagItem.createFromJson(tagList.getJSONObject(i));
						// Tags that fail to parse are skipped without ending the page.
						if (item != null) {
							dataList.add(item);
						}
					}
					// A missing isEnding flag counts as the last page.
					dataList.setLast(data.second.optBoolean("isEnding", true));
				}
			} catch (Exception ex) {

			}
			return dataList;
		}
	}
	
}
