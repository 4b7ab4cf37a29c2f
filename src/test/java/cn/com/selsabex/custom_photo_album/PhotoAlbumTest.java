/*
 * Drives the photo-picking flow through real activities. BucketListActivity lists the buckets in
 * the static ImageManager.bucketList, and a tap opens BucketDetailActivity for that bucket with
 * the picture limit. The detail grid toggles picks up to that limit, its title button returns the
 * chosen Images, and the list passes them back as its own result. A second test checks that the
 * preview activity's back button returns the remaining picks, and setUp rebuilds the shared bucket
 * list so both tests start from the same data.
 */
package cn.com.selsabex.custom_photo_album;

import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;

import com.minerix.xiner.album.multiplechoice.Bucket;
import com.minerix.xiner.album.multiplechoice.ImageManager;
import com.minerix.xiner.album.multiplechoice.Images;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Picking photos: album list, then the album's grid with its limit, then the result handed back. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

	/**
	 * Kept so the returned paths can be compared with the same Images placed in the Camera bucket.
	 */
	private final List<Images> images = new ArrayList<Images>();

	@Before
	public void setUp() {
		Bucket camera = new Bucket("Camera");
		for (int i = 0; i < 3; i++) {
			Images image = new Images("/sdcard/DCIM/Camera/p" + i + ".jpg");
			images.add(image);
			camera.getImages().add(image);
		}
		// The static list is replaced rather than appended to, leaving an empty Screenshots bucket
		// at position 0 and Camera at 1.
		ImageManager.bucketList = new ArrayList<Bucket>();
		ImageManager.bucketList.add(new Bucket("Screenshots"));
		ImageManager.bucketList.add(camera);
	}

	private static void tapCell(GridView grid, int position) {
		// Passes a freshly built cell view so the activity's item-click handler runs as for a real
		// tap; the position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void picksUpToTheLimitAndHandsTheChoiceBack() {
		// 打开方式同 MyDynamicActivity：多选、最多2张
		Intent open = new Intent().putExtra("selectcondition", "multipleselect").putExtra("picturecount", 2);
		open.setClassName("cn.com.evrilor", BucketListActivity.class.getName());
		BucketListActivity list = Robolectric.buildActivity(BucketListActivity.class, open).setup().get();
		ListView buckets = (ListView) list.findViewById(R.id.bucketlist_lsitView);
		assertEquals(2, buckets.getAdapter().getCount());
		// Position 1 is Camera, and the list starts the detail screen for a result, carrying the
		// position and the limit of 2 from its own intent.
		shadowOf(buckets).performItemClick(1);

		Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(BucketDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(1, toDetail.getIntExtra("position", -1));
		assertEquals(2, toDetail.getIntExtra("picturecount", -1));

		BucketDetailActivity detail = Robolectric.buildActivity(BucketDetailActivity.class, toDetail).setup().get();
		assertEquals("Camera", text(detail, R.id.title_main_textView));
		GridView grid = (GridView) detail.findViewById(R.id.bucketdetail_gridView);
		TextView count = (TextView) detail.findViewById(R.id.bucket_bottom_imageCount);
		tapCell(grid, 0);
		tapCell(grid, 1);
		assertEquals("(2)", count.getText().toString());
		// A third pick over the limit of 2 is refused with a toast, and the count stays at 2.
		tapCell(grid, 2);
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		// Unticking image 0 frees a slot so image 2 is accepted, and the result keeps the picks in
		// order 1 then 2.
		tapCell(grid, 0);
		tapCell(grid, 2);
		assertEquals("(2)", count.getText().toString());

		// Pending main-looper work runs before the title button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		detail.findViewById(R.id.title_right_textButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Intent chosen = shadowOf(detail).getResultIntent();
		@SuppressWarnings("unchecked")
		List<Images> picked = (List<Images>) chosen.getSerializableExtra("bResult");
		assertEquals(2, picked.size());
		assertEquals(images.get(1).get_data(), picked.get(0).get_data());
		assertEquals(images.get(2).get_data(), picked.get(1).get_data());

		// 相册列表把选择交回打开它的界面
		shadowOf(list).receiveResult(toDetail, Activity.RESULT_OK, chosen);
		assertEquals(true, list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(picked, shadowOf(list).getResultIntent().getSerializableExtra("backResult"));
	}

	/** 预览里取消全部选择、点完成（不返回），再点返回：交回空的选择 */
	@Test
	public void previewBackAfterACompleteWithNothingChosen() {
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
		Map<String, Object> picture = new HashMap<String, Object>();
		picture.put("image", images.get(0).get_data());
		pictures.add(picture);
		List<Images> chose = new ArrayList<Images>();
		chose.add(images.get(0));
		MultipointMultiImageViewActivity preview = open(MultipointMultiImageViewActivity.class, "picListItem", pictures,
				"imageInfoArray", new String[] { "image" }, "position", 0, "source", "bucketDetail",
				"imageDefinition", "standard", "imageChose", chose);
		// The right title button unticks the only chosen image, and pressing complete with nothing
		// chosen leaves the preview open.
		tap(preview, R.id.large_img_title_right_imageButton);
		tap(preview, R.id.bucket_bottom_completeContent);
		assertEquals(false, preview.isFinishing());

		// Back then finishes the preview with func set to back and an empty bResult list.
		tap(preview, R.id.large_img_title_left_imageButton);
		assertEquals(true, preview.isFinishing());
		Intent back = shadowOf(preview).getResultIntent();
		assertEquals("back", back.getStringExtra("func"));
		assertEquals(0, ((List<?>) back.getSerializableExtra("bResult")).size());
	}
}
