/*
 * A list adapter over groups of items that loads more items by itself. Each list row shows one
 * item, bound by the subclass's bindContentView. With an auto load-more style other than 0, binding
 * the last row of a group that has not reached its bottom runs the subclass's load tasks for that
 * group's next page (cursor = the number of pages loaded so far, starting at 0); their results are
 * appended, and a PagingList marked last, an empty page or a failed (null) page marks the bottom.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AsyncAdapter<T> extends BaseAdapter {

    public static class AsyncLoadMoreParams {
        public int cursor;
    }

    public class DataGroup extends ArrayList<T> {
        private static final long serialVersionUID = 1L;
        private boolean mReachBottom;
        private int mNextCursor;

        public void setReachBottom(boolean reachBottom) {
            mReachBottom = reachBottom;
        }

        public boolean isReachBottom() {
            return mReachBottom;
        }
    }

    /**
     * Loads one page for one group off the main thread; a second task for the same group and page
     * cancels itself while the first runs.
     */
    public abstract class AsyncLoadMoreDataTask extends UniqueAsyncTask<Void, List<T>, List<T>> {
        private int mGroupPosition;
        private AsyncLoadMoreParams mParams;

        protected abstract List<T> loadMoreData(AsyncLoadMoreParams params);

        @Override
        protected List<T> doInBackground(Void... params) {
            return isCancelled() ? null : loadMoreData(mParams);
        }

        @Override
        protected boolean hasEquivalentRunningTasks() {
            synchronized (mRunningTasks) {
                return !mRunningTasks.add(this);
            }
        }

        @Override
        protected void onPostExecute(List<T> result) {
            synchronized (mRunningTasks) {
                mRunningTasks.remove(this);
            }
            super.onPostExecute(result);
            DataGroup group = getDataGroup(mGroupPosition);
            group.mNextCursor = mParams.cursor + 1;
            if (result != null) {
                group.addAll(result);
            }
            if (result == null || result.isEmpty() || (result instanceof PagingList && ((PagingList<T>) result).isLast())) {
                group.setReachBottom(true);
            }
            notifyDataSetChanged();
        }
    }

    private final List<DataGroup> mGroups = new ArrayList<DataGroup>();
    private final Set<AsyncLoadMoreDataTask> mRunningTasks = new HashSet<AsyncLoadMoreDataTask>();
    private int mAutoLoadMoreStyle;

    public void setAutoLoadMoreStyle(int style) {
        mAutoLoadMoreStyle = style;
    }

    public DataGroup getDataGroup(int groupPosition) {
        while (mGroups.size() <= groupPosition) {
            mGroups.add(new DataGroup());
        }
        return mGroups.get(groupPosition);
    }

    protected abstract View bindContentView(View contentView, List<T> data, int itemType, int groupPosition, int groupType);

    protected abstract List<AsyncLoadMoreDataTask> getLoadMoreDataTask();

    @Override
    public int getCount() {
        int count = 0;
        for (DataGroup group : mGroups) {
            count += group.size();
        }
        return count;
    }

    @Override
    public T getItem(int position) {
        for (DataGroup group : mGroups) {
            if (position < group.size()) {
                return group.get(position);
            }
            position -= group.size();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int groupPosition = 0;
        int index = position;
        while (index >= mGroups.get(groupPosition).size()) {
            index -= mGroups.get(groupPosition).size();
            groupPosition++;
        }
        DataGroup group = mGroups.get(groupPosition);
        View view = bindContentView(convertView, Collections.singletonList(group.get(index)), 0, groupPosition, 0);
        if (mAutoLoadMoreStyle != 0 && index == group.size() - 1 && !group.isReachBottom()) {
            loadMore(groupPosition);
        }
        return view;
    }

    private void loadMore(int groupPosition) {
        for (AsyncLoadMoreDataTask task : getLoadMoreDataTask()) {
            task.mGroupPosition = groupPosition;
            task.mParams = new AsyncLoadMoreParams();
            task.mParams.cursor = getDataGroup(groupPosition).mNextCursor;
            task.setId(groupPosition + ":" + task.mParams.cursor);
            synchronized (mRunningTasks) {
                if (mRunningTasks.contains(task)) {
                    continue;
                }
            }
            task.execute();
        }
    }
}
