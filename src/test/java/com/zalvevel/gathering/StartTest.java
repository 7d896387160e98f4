/*
 * Builds the main tab activity, reads the label of each tab indicator, and checks that the four
 * labels come in order with the second, 首页, selected at start.
 */
package com.zalvevel.gathering;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void mainTabOpensWithFourTabsAndHomeSelected() throws Exception {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps the tab indicators as its own children, after the content.
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < tabHost.getChildCount(); i++) {
			TextView text = (TextView) tabHost.getChildAt(i).findViewById(R.id.textview);
			// Content children have no R.id.textview and are skipped.
			if (text != null) {
				tabs.add(text.getText().toString());
			}
		}
		assertEquals(Arrays.asList("精品", "首页", "圈子", "我"), tabs);
		// Index 1 is the second tab, and its tag matches its label.
		assertEquals(1, tabHost.getCurrentTab());
		assertEquals("首页", tabHost.getCurrentTabTag());
	}
}
