package com.galriria.app.wall.refreshview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import hk.com.misalin.AppDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pulls as the app-wall lists (from the end, next page), the app-wall home (from the start) and the game hall (off) set them. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshBaseTest {
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void listPulledUpAtItsEndAsksForTheNextPageOnce() {
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				calls.add("up");
			}
		});
		show(list);
		pull(list, 1);
		pull(list, -1);
		pull(list, -1); // still loading: no second request
		list.onRefreshComplete();
		pull(list, -1);
		assertEquals("[up, up]", calls.toString());

		list.setMode(PullToRefreshBase.Mode.DISABLED);
		list.onRefreshComplete();
		pull(list, -1);
		pull(list, 1);
		assertEquals(2, calls.size());
	}

	@Test
	public void scrollViewPulledDownFarEnoughRefreshes() {
		PullToRefreshScrollView scroll = new PullToRefreshScrollView(activity, null);
		TextView content = new TextView(scroll.getContext());
		content.setText("home");
		scroll.addView(content); // as the layout inflater adds it: into the ScrollView
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			public void onRefresh(PullToRefreshBase<ScrollView> view) {
				calls.add("refresh");
			}
		});
		show(scroll);
		pull(scroll, -1);
		AppDriver.drag(scroll, 100, 50, 100, 120); // less than the loading row's height
		pull(scroll, 1);
		assertEquals("[refresh]", calls.toString());
	}

	/** The view as an activity's whole content. */
	private void show(View view) {
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long drag down (1) or up (-1) through the middle of the view. */
	private static void pull(View view, int direction) {
		float x = view.getWidth() / 2f, middle = view.getHeight() / 2f;
		AppDriver.drag(view, x, middle - direction * 150, x, middle + direction * 150);
	}
}
