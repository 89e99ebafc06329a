package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_quanzi.MoQuanziActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_recommend.MoDetailNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** A user's circle: their posts, the owner's delete / visibility menu and the circle's background picture. */
public class FeedCircleTest extends AppTestBase
{
	private static final String LIST = "moyu_quanzi_recycleview";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Logs {@code uid} in and opens their own circle from the mine tab; waits for the post that starts with {@code text}. */
	private void openMyCircle(String uid, String text)
	{
		if(!(d.current() instanceof com.renvovan.rainbowchat.logic.moyu.mo_mine.MoMineActivity))
			d.launchLoggedIn(uid, "123456");
		d.tab(3);
		d.clickText("圈子");
		assertTrue(d.current() instanceof MoQuanziActivity);
		assertTrue(d.describe(), d.waitFor(() -> d.rowWithText(LIST, text) > 0, 10000));
	}

	/** The circle lists the user's posts; a post opens its detail. */
	@Test
	public void circleListsPostsAndOpensDetail() throws Exception
	{
		new FeedApi("100001").publish("圈子里的新帖");
		openMyCircle("100001", "圈子里的新帖");
		d.item(LIST, d.rowWithText(LIST, "圈子里的新帖"));
		assertTrue(d.waitForScreen(MoDetailNewActivity.class, 10000));
		assertTrue(d.waitFor(() -> d.rowWithText("mo_detail_activity_recycle_view", "圈子里的新帖") == 0, 10000));
	}

	/** The owner's long-press deletes a post, or makes it private, on the server. */
	@Test
	public void ownerDeletesAndHidesPosts() throws Exception
	{
		FeedApi me = new FeedApi("100001");
		String gone = me.publish("这条要删掉"), hidden = me.publish("这条只给自己看");
		openMyCircle("100001", "这条要删掉");
		d.longItem(LIST, d.rowWithText(LIST, "这条要删掉"));
		d.clickText("删除");
		assertTrue(d.waitFor(() -> d.rowWithText(LIST, "这条要删掉") < 0, 10000));
		assertNull(me.feed(gone));

		d.longItem(LIST, d.rowWithText(LIST, "这条只给自己看"));
		d.clickText("设置可见范围");
		d.clickText("仅自己可见");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.waitFor(() -> "浏览权限修改成功".equals(AppDriver.latestToast()), 10000));
		assertEquals("0", me.feed(hidden).get("is_public").getAsString());
	}

	/** The owner's finger held on a post and lifted: the menu shows, the post's detail does not open. */
	@Test
	public void ownersLongPressDoesNotAlsoOpenThePost() throws Exception
	{
		new FeedApi("100001").publish("长按只出菜单");
		openMyCircle("100001", "长按只出菜单");
		View row = d.itemView(LIST, d.rowWithText(LIST, "长按只出菜单"));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(d.waitForScreen(MoDetailNewActivity.class, 3000));
	}

	/** The owner picks a picture: it is uploaded, stored as the circle's background, shown, and shown again next visit. */
	@Test
	public void ownerChangesTheBackground() throws Exception
	{
		File pic = tmp.newFile("bg.png");
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", pic);
		FeedApi me = new FeedApi("100002");
		me.publish("换个背景吧");
		openMyCircle("100002", "换个背景吧");
		d.clickInItem(LIST, 0, "mo_item_circle_edit");
		d.answerPicks(pic);
		d.clickText("从相册选择");
		assertTrue(d.describe(), d.waitFor(() -> !background(me).isEmpty(), 10000));
		assertTrue(d.waitFor(this::showsPicture, 10000));

		d.back();
		openMyCircle("100002", "换个背景吧");
		assertTrue(d.waitFor(this::showsPicture, 10000));
	}

	private static String background(FeedApi api)
	{
		try
		{
			return api.call(false, "user/zone").getAsJsonObject().get("background").getAsString();
		}
		catch(java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The header's background shows the 37 x 23 picture. */
	private boolean showsPicture()
	{
		Drawable shown = ((ImageView)d.itemView(LIST, 0).findViewById(R.id.mo_item_circle_background)).getDrawable();
		return shown instanceof BitmapDrawable && ((BitmapDrawable)shown).getBitmap().getWidth() == 37;
	}
}
