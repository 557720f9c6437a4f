/*
 * Same picker as AlbumActivity, but retitled and returning result code 1 with the selected paths
 * joined by commas; the ids are dropped.
 */
package com.cn.telnoza.szdt_zh;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 回复时选择图片：和相册一样多选，返回结果码 1，"imgsPath" = 用 "," 连接的图片路径
 */
public class LoadImgActivity extends AlbumActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_main_title.setText("选择图片");
	}

	@Override
	protected void onConfirm(ArrayList<String> idList, ArrayList<String> pathList) {
		Intent intent = new Intent();
		// Two paths a.jpg and b.jpg become "a.jpg,b.jpg".
		intent.putExtra("imgsPath", TextUtils.join(",", pathList));
		setResult(1, intent);
		finish();
	}
}
