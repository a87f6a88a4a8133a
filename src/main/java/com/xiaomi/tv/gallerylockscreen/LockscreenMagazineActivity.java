/*
 * Shows a list of lockscreen tags and lets the user apply changes to which tags they like. On
 * creation it first asks for network consent if networking is off, then builds the list with a
 * LockscreenTagAdapter whose load observer toggles a progress bar and whose select listener
 * enables the apply button. Tapping apply takes a snapshot of the adapter's liked-tag set and
 * compares it with the saved list on a background thread. It then sends the subscribe and
 * unsubscribe lists to PushLockscreenManager, and on success enables or disables the magazine
 * depending on whether any tag is still liked. While a request runs, the list and button are
 * disabled and the select listener refuses changes.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import miui.app.Activity;
import miui.app.AlertDialog;

public class LockscreenMagazineActivity extends Activity {

	private Button mApplyBtn = null ;
	private ListView mListView = null;
	private LockscreenTagAdapter mAdapter = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockcreen_magazine_list);
		// The dialog does not block, so setupUI still builds the list behind it; cancelling the
		// dialog finishes the activity.
		popupConnectNetworkDialog();
		setupUI();
	}

	private void setupUI(){
		mListView = findViewById(android.R.id.list);
		mAdapter = new LockscreenTagAdapter(this);
		mListView.setAdapter(mAdapter);
		
        View listviewHeader=LayoutInflater.from(this).inflate(R.layout.lockcreen_magazine_list_header, null);  
        mListView.addHeaderView(listviewHeader);  		
		// The select listener is what enables the apply button after a row tap, and
		// getLoadMoreDataTask attaches whatever observer is set here to each load task it creates.
		mAdapter.setDataObserver(getDataLoadObserver(), getTagSelectListener());
		
		
		mApplyBtn = findViewById(R.id.apply);
		mApplyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSubScribeState();
			}
		});
		// Starts disabled; only an accepted row tap enables it, and it stays disabled after a
		// successful apply.
		mApplyBtn.setEnabled(false);
	}
	
	private void updateSubScribeState(){
		// The enabled check also keeps a second request from starting while one is running, since
		// the button is disabled just below.
		if(mApplyBtn.isEnabled()){
			mApplyBtn.setEnabled(false);
			// Disabling the list makes allowStateChanged refuse taps, so the liked set cannot
			// change until onPostExecute enables the list again.
			mListView.setEnabled(false);
			
			// Copied on the UI thread so the background diff works on a snapshot rather than on
			// the live set that row taps change.
			final List<String> currentUserLike = new ArrayList<String>(mAdapter.getUserLikeTagsSet()) ;
			AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean success = true;
					List<String> lastUserLike = PushLockscreenUtils.loadUserLikeTagListOnlyId();
					List<String> subscribeList = new ArrayList<String>(currentUserLike);
					// Example: saved [a, b] and current [b, c] give subscribe [c] here and
					// unsubscribe [a] below.
					subscribeList.removeAll(lastUserLike);

					List<String> unSubscribeList = new ArrayList<String>(lastUserLike);
					unSubscribeList.removeAll(currentUserLike);
					
					// Nothing changed, so success is reported without any request.
					if (subscribeList.isEmpty() && unSubscribeList.isEmpty()) {
						success = true;
						return success;
					}
					
					boolean onlySubscribeSystemTag = subscribeList.size() == 1
							&& subscribeList.contains(LockscreenTagAdapter.TAG_ID_SYSTEM_DEFAULT);
					
					boolean onlyUnSubscribeSystemTag = unSubscribeList.size() == 1
							&& unSubscribeList.contains(LockscreenTagAdapter.TAG_ID_SYSTEM_DEFAULT);	
					
					// True when the only change is the system tag alone being added or removed;
					// the manager then gets false as its last argument, otherwise true. For
					// example, saved [] and current [TAG_ID_SYSTEM_DEFAULT] give true.
					boolean onlySystemTagChanged = (onlySubscribeSystemTag && unSubscribeList.isEmpty())
							|| (subscribeList.isEmpty() && onlyUnSubscribeSystemTag);
					
					success = PushLockscreenManager.getInstance().requestUpdateSubscribeState(subscribeList,
							unSubscribeList,
							!onlySystemTagChanged);
					return success;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					int msgResid = 0;
					if (result) {
						msgResid = R.string.theme_apply_success;
						// An empty selection disables the magazine; any liked tag enables it.
						if (currentUserLike.isEmpty()) {
							PushLockscreenManager.getInstance().disableLockscreenMagazine();
						} else {
							PushLockscreenManager.getInstance().enableLockscreenMagazine();
						}
					} else {
						// On failure the toast separates a missing network from other failures,
						// and the apply button is enabled again so the same selection can be
						// retried.
						msgResid = GalleryNetworkHelper.isNetworkAvailable(LockscreenMagazineActivity.this) ? R.string.theme_apply_failured
								: R.string.resource_no_network_text;
						mApplyBtn.setEnabled(true);
					}

					Toast.makeText(LockscreenMagazineActivity.this, msgResid, Toast.LENGTH_SHORT).show();
					// The list is enabled again after both success and failure.
					mListView.setEnabled(true);
				}
			};
			updateTask.execute();
		}
	}
	
	private LockscreenTagAdapter.TagSelectListener getTagSelectListener(){
		return new LockscreenTagAdapter.TagSelectListener() {
			@Override
			public boolean allowStateChanged(PushTagItem tagItem, HashSet<String> currentSelectedSet) {
				boolean allow = true;
				do {
					// Refuses taps while a request runs; any accepted tap enables the apply
					// button, even one that puts the selection back to its saved state.
					if (!mListView.isEnabled()) {
						allow = false;
						break;
					}
					mApplyBtn.setEnabled(true);
				} while (false);
				return allow;
			}
		};		
	}
	
	private AsyncTaskObserver<Void, List<PushTagItem>, List<PushTagItem>> getDataLoadObserver(){
		return new AsyncTaskObserver<Void, List<PushTagItem>, List<PushTagItem>>() {

			@Override
			public void onPreExecute() {
				findViewById(R.id.loadingprogressbar).setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressUpdate(List<PushTagItem>... values) {
			}

			@Override
			public void onPostExecute(List<PushTagItem> result) {
				// The spinner is hidden on completion here and on cancellation below, so it never
				// stays up after a load ends.
				findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
			}

			@Override
			public void onCancelled() {
				findViewById(R.id.loadingprogressbar).setVisibility(View.GONE);
			}			
		};
	}
	
	public void popupConnectNetworkDialog(){
		// The consent dialog appears only while networking is not yet enabled.
		if (!LockScreenAppDelegate.IsEnableNetwork()) {
			showDeclaration(this);
		}
	}	

	public void showDeclaration(Context context) {
		View view = View.inflate(context, R.layout.declaration_view, null);
		TextView declarationView = view.findViewById(R.id.declaration_content);
		// The text is parsed as HTML and given a link movement method so that its links can be
		// tapped.
		declarationView.setText(Html.fromHtml(getString(R.string.declaration)));
		declarationView.setMovementMethod(LinkMovementMethod.getInstance());
		String negative = context.getResources().getString(R.string.cancel);
		String positive = context.getResources().getString(R.string.ok);
		final CheckBox checkBox = view.findViewById(R.id.no_longer_tips);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.declaration_title);
		dialog.setView(view);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				d.dismiss();
				// Cancel turns networking off and closes the activity.
				LockScreenAppDelegate.EnableNetwork(false, false);
				LockscreenMagazineActivity.this.finish();
			}
		});
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				// Both branches enable networking; the checkbox decides only the second argument,
				// false when checked and true when not.
				if (checkBox.isChecked()) {
					LockScreenAppDelegate.EnableNetwork(true, false);
				} else {
					LockScreenAppDelegate.EnableNetwork(true, true);
				}
				d.dismiss();
			}
		});
		// Not cancelable, so the user must press a button; any exception from show is caught and
		// ignored.
		try {
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
		}
	}
	
}
