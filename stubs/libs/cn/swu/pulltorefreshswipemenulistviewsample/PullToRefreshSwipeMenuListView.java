// Replacement for the cn.swu PullToRefreshSwipeMenuListView (not served by any registry): a ListView with a
// collapsed header row (positions count it, as in XListView), a "查看更多" footer that calls onLoadMore, and,
// instead of swiping, a long press on a row that shows the row's SwipeMenu in a dialog; choosing an entry
// reports onMenuItemClick(position without the header, menu, index).
package cn.swu.pulltorefreshswipemenulistviewsample;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

public class PullToRefreshSwipeMenuListView extends ListView {
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private IXListViewListener listViewListener;
	private boolean pullLoadEnable;
	private boolean loading;
	private final TextView footer;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeaderView(new View(context), null, false);
		footer = new TextView(context);
		int pad = dp(12);
		footer.setPadding(pad, pad, pad, pad);
		footer.setGravity(Gravity.CENTER);
		footer.setText(FOOTER_NORMAL);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && listViewListener != null) {
					loading = true;
					footer.setText(FOOTER_LOADING);
					listViewListener.onLoadMore();
				}
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int row = position - getHeaderViewsCount();
				ListAdapter adapter = getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (menuCreator == null || adapter == null || row < 0 || row >= adapter.getCount()) {
					return false;
				}
				showMenu(row);
				return true;
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listViewListener = listener;
	}

	/** No pull-down gesture is offered here; the app always passes false. */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable == pullLoadEnable) {
			return;
		}
		pullLoadEnable = enable;
		if (enable) {
			addFooterView(footer, null, false);
		} else {
			removeFooterView(footer);
		}
	}

	/**
	 * Empty here because no refresh header exists; in a pull-to-refresh list this call ends a
	 * running refresh.
	 */
	public void stopRefresh() {
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(FOOTER_NORMAL);
	}

	private void showMenu(final int position) {
		final SwipeMenu menu = new SwipeMenu();
		menuCreator.create(menu);
		final List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty()) {
			return;
		}
		BaseAdapter entries = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int i) {
				return items.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				SwipeMenuItem item = items.get(i);
				ImageView iv = new ImageView(parent.getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setMinimumHeight(dp(48));
				iv.setMinimumWidth(item.getWidth());
				if (item.getIcon() != 0) {
					iv.setImageResource(item.getIcon());
				}
				if (item.getBackground() != null) {
					iv.setBackground(item.getBackground().getConstantState() != null
							? item.getBackground().getConstantState().newDrawable() : item.getBackground());
				}
				return iv;
			}
		};
		new AlertDialog.Builder(getContext()).setAdapter(entries, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				if (onMenuItemClickListener != null) {
					onMenuItemClickListener.onMenuItemClick(position, menu, index);
				}
			}
		}).show();
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
