package com.galriria.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galriria.entity.CountryCode;

import hk.com.misalin.AppDriver;
import hk.com.misalin.AppTestRunner;
import hk.com.misalin.CountryCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The letter index on the country list (as on the contacts and partner lists): a letter jumps to its first row. */
@RunWith(AppTestRunner.class)
public class AlphabetListViewTest {

	@Test
	public void slidingToALetterShowsItsFirstRowAndAnEmptyLetterStays() {
		AppDriver app = AppDriver.launch(CountryCodeActivity.class);
		AlphabetListView letters = (AlphabetListView) app.view("countrycode_listview");
		final ListView list = letters.getmListView();
		app.waitUntil(() -> list.getCount() > 20, "the country list");
		View index = letters.getChildAt(1);
		assertTrue(index.getHeight() > 0);

		// down on "A", slide to "X"
		AppDriver.drag(index, index.getWidth() / 2f, y(index, "A"), index.getWidth() / 2f, y(index, "X"));
		app.step();
		int top = list.getFirstVisiblePosition();
		assertTrue(pinyin(list, top).startsWith("X"));
		assertFalse(pinyin(list, top - 1).startsWith("X"));

		// no country starts with "C": the list stays
		AppDriver.drag(index, index.getWidth() / 2f, y(index, "C"));
		app.step();
		assertEquals(top, list.getFirstVisiblePosition());
	}

	private static float y(View index, String letter) {
		int slot = java.util.Arrays.asList(AlphabetListView.ALPHABET).indexOf(letter);
		return (slot + 0.5f) * index.getHeight() / AlphabetListView.ALPHABET.length;
	}

	private static String pinyin(ListView list, int position) {
		return ((CountryCode) list.getItemAtPosition(position)).pinyin;
	}
}
