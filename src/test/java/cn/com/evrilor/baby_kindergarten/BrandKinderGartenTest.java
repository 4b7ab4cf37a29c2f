/*
 * Exercises the brand-kindergarten square against a stub server under Robolectric. The grid loads
 * from api/nursery/brandList, and a search resends that request with the typed word. Tapping an
 * open kindergarten records it in kinder_data and starts the detail screen. Tapping a not-yet-open
 * one starts the vote screen, whose result updates the grid. Every test relies on setUp logging in
 * user 501 and choosing baby 51 before any activity opens, and on BRANDS being the brand-list
 * reply.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.BrandKinderGartenActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.VoteActivity;
import cn.com.evrilor.utils.Constant;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 品牌园广场：搜索、点开通的园进详情；给没开通的园投票，票数带回广场 */
@RunWith(RobolectricTestRunner.class)
public class BrandKinderGartenTest {

	/**
	 * Two-entry brand list reply with nextDataList 0, so there is no further page. Entry 7 has
	 * status 1 with a phone, url and logo. Entry 8 has status 0, an opennum of 12 and isvote 0.
	 * The tests rely on this order: grid item 0 is id 7 and item 1 is id 8.
	 */
	static final String BRANDS = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
			+ "{\"id\":\"7\",\"name\":\"阳光幼儿园\",\"provincename\":\"山东\",\"cityname\":\"济南\",\"distname\":\"历下\",\"status\":\"1\","
			+ "\"lat\":\"36.65\",\"lng\":\"117.12\",\"telephone\":\"053188886666\",\"url\":\"http://garden1.service.example\","
			+ "\"logo\":\"logo/7.png\",\"opennum\":\"0\",\"isvote\":\"0\",\"uptime\":\"1401000000\",\"sort\":\"2\"},"
			+ "{\"id\":\"8\",\"name\":\"星星幼儿园\",\"provincename\":\"山东\",\"cityname\":\"济南\",\"distname\":\"市中\",\"status\":\"0\","
			+ "\"lat\":\"36.60\",\"lng\":\"117.00\",\"telephone\":\"\",\"url\":\"\",\"logo\":\"\",\"opennum\":\"12\",\"isvote\":\"0\","
			+ "\"uptime\":\"1400000000\",\"sort\":\"1\"}]}}";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		// The token at-501 set here is what the first test expects in the brandList form.
		login("501", "at-501");
		baby("51", "小米");
		server.answer("api/nursery/brandList", BRANDS);
	}

	@Test
	public void brandSquareSearchesAndOpensAnOpenKindergarten() {
		// 乐园页“品牌园广场”打开它时不带参数
		BrandKinderGartenActivity square = open(BrandKinderGartenActivity.class);
		AdapterView<?> grid = rows(square, R.id.brand_kindergarten_gridView, 2);
		assertTrue(text(square).contains("阳光幼儿园"));
		// The token is read from the request's form fields under the key Constant.ACCESSTOKEN.
		assertEquals("at-501", server.last("api/nursery/brandList").form.get(Constant.ACCESSTOKEN));

		tap(square, R.id.title_right_imageButton);
		type(square, R.id.search_editText, "阳光");
		tap(square, R.id.search_button);
		// until keeps polling, because the search request need not have reached the stub when tap
		// returns; it reads the wd field of the latest brandList request.
		until(() -> "阳光".equals(server.last("api/nursery/brandList").form.get("wd")));

		// The stub answers the search with the same BRANDS, so the grid again has two rows and
		// item 0 is still kindergarten 7.
		grid = rows(square, R.id.brand_kindergarten_gridView, 2);
		tapItem(grid, 0);
		Intent detail = started(KinderGartenDetailActivity.class);
		assertEquals("BrandKinderGarten", params(detail).get("source"));
		// The detail screen is not given the kindergarten by extras alone: its id, name and phone
		// are left in the kinder_data preferences, which KinderGartenDetailTest prepares the same
		// way.
		SharedPreferences kinder = square.getSharedPreferences("kinder_data", 0);
		assertEquals("7", kinder.getString("nid", ""));
		assertEquals("阳光幼儿园", kinder.getString("nname", ""));
		assertEquals("053188886666", kinder.getString("telephone", ""));
		// The tapped row's url also lands in the static Constant.YELLOW_PAGE_PUBLIC, so it
		// outlives this test unless another test resets it.
		assertEquals("http://garden1.service.example", Constant.YELLOW_PAGE_PUBLIC);
	}

	@Test
	public void aSearchWordWithAnAmpersandIsSentWhole() {
		BrandKinderGartenActivity square = open(BrandKinderGartenActivity.class);
		rows(square, R.id.brand_kindergarten_gridView, 2);
		tap(square, R.id.title_right_imageButton);
		type(square, R.id.search_editText, "贝贝&乐乐");
		tap(square, R.id.search_button);
		// The whole word, ampersand included, must arrive as one wd value rather than being cut at
		// the ampersand.
		until(() -> "贝贝&乐乐".equals(server.last("api/nursery/brandList").form.get("wd")));
	}

	@Test
	public void votingForAKindergartenNotYetOpenBringsTheCountBack() {
		// Reply for the vote request that VoteActivity sends.
		server.answer("api/praise/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		BrandKinderGartenActivity square = open(BrandKinderGartenActivity.class);
		AdapterView<?> grid = rows(square, R.id.brand_kindergarten_gridView, 2);
		tapItem(grid, 1);
		Intent voteIntent = started(VoteActivity.class);
		Map<String, Object> sent = params(voteIntent);
		assertEquals("8", sent.get("nid"));
		// The address extra joins province, city and district with no separator: 山东 + 济南 + 市中.
		assertEquals("山东济南市中", sent.get("address"));

		// The vote screen is opened from the very intent the square started, so it sees the same
		// extras.
		VoteActivity vote = open(voteIntent);
		waitText(vote, "星星幼儿园");
		// 12 is entry 8's opennum from BRANDS; after the vote succeeds the screen must show 13,
		// the count plus one.
		assertTrue(text(vote).contains("12"));
		tap(vote, R.id.not_open_vote_btn);
		Map<String, String> form = form(server, "api/praise/add");
		assertEquals("8", form.get("pid"));
		// pid is the kindergarten id; type 3 marks a vote, while following in
		// KinderGartenDetailTest uses type 2 on the same endpoint with the same module 34.
		assertEquals("3", form.get("type"));
		assertEquals("34", form.get("module"));
		waitText(vote, "13");

		// Pressing the title's back button is what produces the result intent read on the next
		// line.
		tap(vote, R.id.title_left_imageButton);
		Intent result = shadowOf(vote).getResultIntent();
		// The result is handed to the square by hand, paired with voteIntent as the request it
		// answers.
		shadowOf(square).receiveResult(voteIntent, Activity.RESULT_OK, result);
		idle(100);
		// Entry 8's grid cell must now show the new count together with the already-voted state.
		assertTrue(text(square).contains("13票，已投票"));
	}
}
