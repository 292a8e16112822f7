/*
 * A ListView with a pull-down header and a load-more footer, driven by a small state machine.
 * While the list is at its top, touch moves turn finger distance into header padding and move the
 * state between DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH. Lifting the finger in
 * RELEASE_TO_REFRESH enters REFRESHING and calls the refresh listener. The footer loads the next
 * page when it is tapped or when scrolling stops on it. Callers end each round with
 * onRefreshComplete or onLoadMoreComplete, which reset the header state or the loading flag and
 * update the footer text.
 */
package com.velrerel.suns.doctor.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrerel.suns.doctor.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部一行为下拉刷新栏(所以条目位置从 1 开始), 底部为加载更多栏。
 * 刷新和加载由监听器回调, 数据到达后调用 onRefreshComplete / onLoadMoreComplete 结束。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 加载更多(另一种写法) */
	public interface OnLoadListener {
		void onLoad();
	}

	/** 滚动方向: 1001 向上, 1002 向下 */
	public interface IScollVerChange {
		void change(int type);
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 3;

	/** 没有更多数据, 由调用者设置; 为 true 时不再加载更多 */
	public boolean noData = false;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's measured height. The header is hidden by giving it a top padding of minus this
	 * value.
	 */
	private int headHeight;

	private View footContent;
	private ProgressBar footProgressBar;
	private TextView footTextView;

	/**
	 * One of DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH or REFRESHING. Only setState changes it,
	 * and pull handling is skipped while it is REFRESHING.
	 */
	private int state = DONE;
	private boolean isRecord = false;
	private int startY;
	/**
	 * The first visible position from the last onScroll. A value of 0 means the header row is at
	 * the top, which a pull requires.
	 */
	private int firstItemIndex = 0;
	/**
	 * Set when a load-more request starts and cleared only by onLoadMoreComplete, so further
	 * triggers are ignored until then.
	 */
	private boolean isLoadingMore = false;
	private boolean canRefresh = true;
	private boolean canLoadMore = true;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private OnLoadListener loadListener;
	private IScollVerChange scollVerChange;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = View.inflate(context, R.layout.widget_list_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured with unspecified specs because the header is not laid out yet; this gives its
		// natural height before it is hidden.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

		View footView = View.inflate(context, R.layout.widget_list_foot, null);
		// Only the footer's first child takes the click and the visibility changes, so the footer
		// row itself stays in the list when load-more is turned off.
		footContent = ((ViewGroup) footView).getChildAt(0);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		footTextView = (TextView) footView.findViewById(R.id.load_more);
		footContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * This second overload's listener is used by loadMore only when no OnLoadMoreListener is set.
	 */
	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void initScorllChangeCallback(IScollVerChange callback) {
		scollVerChange = callback;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
		// Turning refresh off also resets the header to DONE, which hides it even in the middle of
		// a refresh.
		if (!canRefresh) {
			setState(DONE);
		}
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		footContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	/** 显示正在刷新(数据由调用者去取, 取到后 onRefreshComplete) */
	public void showRefreshing() {
		setState(REFRESHING);
	}

	public void startRefresh() {
		showRefreshing();
	}

	/** 回到初始状态并显示正在刷新, 随后调用者取第一页 */
	public void init() {
		// Clearing noData lets loadMore run again after an earlier end of data.
		noData = false;
		showRefreshing();
	}

	public void initState() {
		init();
	}

	public void initialize() {
		init();
	}

	/** 刷新结束 */
	public void onRefreshComplete() {
		// The last-updated time is stamped only when a refresh was actually showing. The footer is
		// updated afterwards because noData may have changed.
		if (state == REFRESHING) {
			lastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
		setState(DONE);
		updateFoot();
	}

	public void finishRefresh() {
		onRefreshComplete();
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		updateFoot();
	}

	public void onLoadComplete() {
		onLoadMoreComplete();
	}

	public void finishLoad() {
		onLoadMoreComplete();
	}

	private void updateFoot() {
		footProgressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
		if (isLoadingMore) {
			footTextView.setText(R.string.p2refresh_doing_end_refresh);
		} else if (noData) {
			footTextView.setText(R.string.p2refresh_end_load_no_more);
		} else {
			footTextView.setText(R.string.p2refresh_end_click_load_more);
		}
	}

	private void refresh() {
		// A pull refresh clears the end-of-data flag before the listener runs, so load-more works
		// again afterwards.
		noData = false;
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void loadMore() {
		// No load starts while load-more is off, the data has ended, a load is already running or
		// a refresh is showing.
		if (!canLoadMore || noData || isLoadingMore || state == REFRESHING) {
			return;
		}
		// Without any listener nothing starts, so isLoadingMore cannot get stuck at true.
		if (loadMoreListener == null && loadListener == null) {
			return;
		}
		isLoadingMore = true;
		updateFoot();
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		} else {
			loadListener.onLoad();
		}
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			// DONE, and any unknown state, hides the header again with the negative padding.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canRefresh && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// startY is taken on the first DOWN or MOVE seen while the header row is at the
				// top, so a pull can begin mid-gesture once the list reaches its top.
				if (!isRecord && firstItemIndex == 0) {
					isRecord = true;
					startY = y;
				}
				if (isRecord && ev.getAction() == MotionEvent.ACTION_MOVE) {
					// Finger travel is divided by RATIO. With headHeight 80, a 300 px drag gives
					// pull 100, so the state becomes RELEASE_TO_REFRESH and the top padding 100 -
					// 80 = 20. A 150 px drag gives pull 50, so the state becomes PULL_TO_REFRESH
					// and the padding -30.
					int pull = (y - startY) / RATIO;
					if (pull >= headHeight) {
						setState(RELEASE_TO_REFRESH);
					} else if (pull > 0) {
						setState(PULL_TO_REFRESH);
					} else if (state != DONE) {
						setState(DONE);
					}
					if (state != DONE) {
						headView.setPadding(0, pull - headHeight, 0, 0);
						// Keeps the header row at the top while it is being pulled out.
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a release past the threshold starts a refresh; a short pull just hides the
				// header again.
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					refresh();
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				}
				isRecord = false;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scollVerChange != null && firstVisibleItem != firstItemIndex) {
			// Sends 1001 when the first visible position grew and 1002 when it shrank; nothing is
			// sent when it is unchanged.
			scollVerChange.change(firstVisibleItem > firstItemIndex ? 1001 : 1002);
		}
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行(加载更多栏)时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}
}
