/*
 * Multi-select photo picker: it reads the device's images newest first, shows them in a grid and
 * toggles selection on tap up to a limit. ids and paths are parallel lists of every readable
 * image, and selIds and selPaths hold the chosen ones at matching indexes. Confirm hands both
 * selected lists to onConfirm, which subclasses can override to return a different result, while
 * back returns RESULT_CANCELED.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：从手机图片中多选，返回 "idList"、"pathList"（RESULT_OK）
 * 可选 extra "max"：最多选择的张数，默认 9
 */
public class AlbumActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	protected TextView tv_main_title;
	@ViewInject(R.id.tv_album_ok)
	private TextView tv_album_ok;
	@ViewInject(R.id.gv_album)
	private GridView gv_album;
	@ViewInject(R.id.tv_album_empty)
	private TextView tv_album_empty;

	private List<String> ids = new ArrayList<String>();// 手机上所有图片的 id
	private List<String> paths = new ArrayList<String>();// 手机上所有图片的路径
	/**
	 * Selected ids and paths kept at the same index, so removing one index removes the pair.
	 */
	private ArrayList<String> selIds = new ArrayList<String>();
	private ArrayList<String> selPaths = new ArrayList<String>();
	/**
	 * Limit taken from the "max" extra, default 9; with 0, every new tap is refused.
	 */
	private int max;
	private BitmapUtils bitmapUtils;
	private AlbumAdapter albumAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("相册");
		max = getIntent().getIntExtra("max", 9);
		bitmapUtils = new BitmapUtils(this);

		// Images are read synchronously before the adapter is built, so the empty label reflects
		// the final list.
		loadImages();
		albumAdapter = new AlbumAdapter(this, paths);
		gv_album.setAdapter(albumAdapter);
		tv_album_empty.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// Tapping a selected image removes it; otherwise it is added unless max is
				// reached. With max 9 and nine already chosen, a new tap only shows the toast.
				int i = selPaths.indexOf(path);
				if (i >= 0) {
					selPaths.remove(i);
					selIds.remove(i);
				} else if (selPaths.size() >= max) {
					Toast.makeText(getApplicationContext(), "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					selPaths.add(path);
					selIds.add(ids.get(position));
				}
				// The button shows the count, e.g. 确定(3) for three selections, and plain 确定 for
				// none.
				tv_album_ok.setText(selPaths.isEmpty() ? "确定" : "确定(" + selPaths.size() + ")");
				// Rebinds every cell so each checkbox follows selPaths.
				albumAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 查询手机上的图片，最新的在前
	 */
	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(1);
				// Rows with no path or a missing file are skipped in both lists together, so grid
				// index i matches ids and paths at i.
				if (path != null && new File(path).exists()) {
					ids.add(cursor.getString(0));
					paths.add(path);
				}
			}
		} catch (Exception e) {
			// A query failure is logged and keeps whatever rows were read before it.
			LogUtils.e("album:" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@OnClick({ R.id.iv_back, R.id.tv_album_ok })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_album_ok:
			if (selPaths.isEmpty()) {
				Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();
			} else {
				// An empty selection only shows a toast and keeps the screen open.
				onConfirm(selIds, selPaths);
			}
			break;
		}
	}

	/**
	 * 返回选中的图片
	 */
	protected void onConfirm(ArrayList<String> idList, ArrayList<String> pathList) {
		// Default result: RESULT_OK with idList and pathList; LoadImgActivity replaces this.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("idList", idList);
		intent.putStringArrayListExtra("pathList", pathList);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class AlbumAdapter extends MyBaseAdapter<String> {

		public AlbumAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_album, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_album_item);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_album_item);
			bitmapUtils.display(iv, list.get(position));
			// Checkbox state is recomputed from selPaths on every bind, so a recycled cell never
			// keeps a stale check.
			cb.setChecked(selPaths.contains(list.get(position)));
			return convertView;
		}
	}
}
