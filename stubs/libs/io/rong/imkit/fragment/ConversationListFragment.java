// Stand-in for the RongCloud IM kit's conversation list: the IM service can't be had here, so it is a support
// Fragment that keeps its uri and shows that there are no conversations.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationListFragment extends Fragment {
	private Uri uri;

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView empty = new TextView(getActivity());
		empty.setGravity(Gravity.CENTER);
		empty.setText("暂无会话");
		return empty;
	}
}
