/*
 * Drives the category screens under Robolectric and compares what they show with what WebHelper
 * returns for the same requests. The tests cover ListView_tab's category list, listViewDetailed's
 * pages and tabs, the dialogs and toasts shown on failure, and Category_tab's keyword tiles.
 * Screens that fetch on a background thread are checked only after waitFor sees the adapter set or
 * the message shown.
 */
package com.cymevik.twan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.bo.GamesCategory;
import com.cymevik.twan.bo.GamesKeyword;
import com.cymevik.twan.util.WebHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CategoryTest extends StoreTest {

	/**
	 * Consumes the next recorded start, so each call looks at a later one.
	 */
	private static String startedClass(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * A category opens as listViewDetailed, with its id in the "type_id" extra.
	 */
	private static void assertOpensCategory(Activity from, String typeId) {
		Intent games = shadowOf(from).getNextStartedActivity();
		assertEquals(listViewDetailed.class.getName(), games.getComponent().getClassName());
		assertEquals(typeId, games.getStringExtra("type_id"));
	}

	/**
	 * setup takes the activity through create, start and resume with the given extra.
	 */
	private static listViewDetailed startCategory(String typeId) {
		Intent intent = new Intent().putExtra("type_id", typeId);
		return Robolectric.buildActivity(listViewDetailed.class, intent).setup().get();
	}

	@Test
	public void categoryListShowsTheCategoriesAndOpensOne() throws Exception {
		ListView_tab tab = Robolectric.buildActivity(ListView_tab.class).setup().get();
		final ListView list = (ListView) tab.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		List<GamesCategory> categories = WebHelper.getGameCategory(tab);
		// The row count has to match a fresh fetch, so the server's data must stay the same
		// between the two calls.
		assertEquals(categories.size(), list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals(categories.get(1).getTypeName(), row.getText().toString());
		// A null view is enough here, since only the position and id are passed on to the click
		// listener.
		list.performItemClick(null, 1, 1);
		assertOpensCategory(tab, categories.get(1).getTypeId());
	}

	@Test
	public void categoryListSaysSoWhenTheServerIsDown() throws Exception {
		serverDown();
		Robolectric.buildActivity(ListView_tab.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aCategoryShowsItsTopGamesPageByPage() throws Exception {
		List<GameInfo> top = HomeTest.games("top", "1");
		// Needs more than 20 top games so that scrolling, with a page size of 20, has a second
		// page to add.
		assertTrue(top.size() > 20);
		listViewDetailed category = startCategory("1");
		final GridView grid = (GridView) category.findViewById(R.id.gridview1);
		HomeTest.assertScrollingAddsTheNextPage(category, grid, 20, top);
		// Position 21 lies on the added page, so the click also covers items that came from
		// scrolling.
		grid.performItemClick(null, 21, 21);
		HomeTest.assertOpensDetailOf(category, top.get(21));
	}

	@Test
	public void aCategorysTabsSwapItsBody() throws Exception {
		List<GameInfo> latest = HomeTest.games("latest", "2");
		listViewDetailed category = startCategory("2");
		ViewFlipper body = (ViewFlipper) category.findViewById(R.id.list_body);

		category.findViewById(R.id.list_btn_date1).performClick();
		final ListMyData data = (ListMyData) category.getLocalActivityManager().getActivity("");
		// The chosen tab's child window becomes the flipper's only shown child.
		assertEquals(data.getWindow().getDecorView(), body.getChildAt(0));
		final GridView grid = (GridView) data.findViewById(R.id.gridview1);
		waitFor(() -> grid.getAdapter() != null);
		HomeTest.assertShows(grid, latest);
		// The tapped tab gets weione and the tab that was selected before gets wei.
		assertSelected(category, R.id.list_btn_date1, R.id.list_btn_hot1);

		category.findViewById(R.id.list_btn_groom).performClick();
		// The groom tab swaps in ListView_tab as the child.
		assertTrue(category.getLocalActivityManager().getActivity("") instanceof ListView_tab);
		final ListView list = (ListView) category.getLocalActivityManager().getActivity("").findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null); // its fetch ends here, not in the next test
		assertEquals(1, body.getChildCount());
		assertSelected(category, R.id.list_btn_groom, R.id.list_btn_date1);

		category.findViewById(R.id.list_btn_hot1).performClick();
		// The hot tab leaves the flipper empty.
		assertEquals(0, body.getChildCount());
		assertSelected(category, R.id.list_btn_hot1, R.id.list_btn_groom);

		// The bottom icons open Category_tab and GetappinfoActivity.
		category.findViewById(R.id.image_ls).performClick();
		assertEquals(Category_tab.class.getName(), startedClass(category));
		category.findViewById(R.id.download_ls).performClick();
		assertEquals(GetappinfoActivity.class.getName(), startedClass(category));
	}

	/**
	 * Compares the backgrounds by the resource they were created from, as the Robolectric shadow
	 * records it.
	 */
	private static void assertSelected(Activity screen, int selected, int other) {
		assertEquals(R.drawable.weione, shadowOf(screen.findViewById(selected).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.wei, shadowOf(screen.findViewById(other).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aCategorySaysSoWhenTheServerIsDown() throws Exception {
		serverDown();
		startCategory("1");
		// Here the failure shows up as the dialog's message, not its title.
		waitFor(() -> "无法连接服务器,请检查网络设置".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void aCategoryWithoutGamesSaysSo() throws Exception {
		// Category 4 has no top games, which is what triggers the toast.
		assertTrue(HomeTest.games("top", "4").isEmpty());
		listViewDetailed category = startCategory("4");
		waitFor(() -> ShadowToast.showedToast("该类型栏目下还没有添加相关的游戏"));
		// Cleared so that the second wait can pass only on a new toast from the tab switch.
		ShadowToast.reset();
		category.findViewById(R.id.list_btn_date1).performClick();
		waitFor(() -> ShadowToast.showedToast("该类型栏目下还没有添加相关的游戏"));
	}

	@Test
	public void categoryScreenShowsKeywordTilesAndTheCategories() throws Exception {
		Category_tab screen = Robolectric.buildActivity(Category_tab.class).setup().get();
		ListView_tab categories = (ListView_tab) screen.getLocalActivityManager().getActivity("category");
		final ListView list = (ListView) categories.findViewById(R.id.list);
		final ListView tiles = findKeywordList(screen);
		waitFor(() -> tiles.getAdapter() != null && list.getAdapter() != null);
		List<GamesKeyword> keywords = WebHelper.getGamesKeyword(screen);
		assertEquals(keywords.size(), tiles.getAdapter().getCount());
		// Expected left padding and background colour of the first five tiles, in order.
		int[] indent = { 10, 50, 100, 150, 200 };
		int[] colour = { R.color.a, R.color.b, R.color.c, R.color.d, R.color.e };
		View tile = null;
		for (int i = 0; i < indent.length; i++) {
			tile = tiles.getAdapter().getView(i, tile, tiles); // a recycled tile shows its new position
			TextView text = (TextView) tile.findViewById(R.id.title);
			assertEquals(keywords.get(i).getKeyWord(), text.getText().toString());
			assertEquals(indent[i], tile.getPaddingLeft());
			assertEquals(screen.getResources().getColor(colour[i]), ((ColorDrawable) text.getBackground()).getColor());
		}
		View tenth = tiles.getAdapter().getView(9, null, tiles); // the tables repeat after nine
		assertEquals(keywords.get(9).getKeyWord(), ((TextView) tenth.findViewById(R.id.title)).getText().toString());
		// Position 9 takes the same indent as position 0.
		assertEquals(indent[0], tenth.getPaddingLeft());
		list.performItemClick(null, 2, 2);
		assertOpensCategory(screen, WebHelper.getGameCategory(screen).get(2).getTypeId());
	}

	/**
	 * Depends on Category_tab's layout: the content frame holds the LinearLayout, whose first
	 * child is the keyword list.
	 */
	private static ListView findKeywordList(Activity screen) {
		android.view.ViewGroup content = (android.view.ViewGroup) screen.findViewById(android.R.id.content);
		return (ListView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
	}
}
