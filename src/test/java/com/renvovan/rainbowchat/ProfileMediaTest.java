/*
 * Tests the album and voice intros of a new user reached from the "mine" tab. toMine creates and
 * logs in the account and stores its uid in a field, which serverCount and the REST queries read,
 * so every test calls it first. Each action is checked twice: in the grid adapter on screen and in
 * the count of resources the server lists for that uid. Picked files, HTTP uploads and
 * ShadowMediaPlayer entries supply the media the screens load and play.
 */
package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvovan.rainbowchat.logic.profile.photo.PhotosViewActivity;
import com.renvovan.rainbowchat.logic.profile.photo.ViewPhotoActivity;
import com.renvovan.rainbowchat.logic.profile.voice.PVoiceViewActivity;
import com.renvovan.rainbowchat.logic.profile.voice.UploadPVoiceHelper;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The user's album and voice intros, reached from the "mine" tab. */
public class ProfileMediaTest extends AccountTestBase
{
	/**
	 * Set only by toMine; serverCount reads it, so it is null until toMine runs.
	 */
	private String uid;

	/** A new user, logged in, on the "mine" tab. */
	private void toMine(String nickname) throws Exception
	{
		// A fresh account per test, so album and voice lists start empty on the server.
		uid = newAccount(nickname, "media123");
		d.launchLoggedIn(uid, "media123");
		d.tab(3);
	}

	/** The user's resources of a type ("0" photos, "1" voice intros) at the server: how many. */
	private int serverCount(String resType) throws Exception
	{
		// The REST reply must parse as a JSON array; its size is the count, for example 1 after
		// one upload.
		return new com.google.gson.JsonParser().parse(ImPeer.rest("queryProfileResourceFromServer", "uid", uid, "resType", resType)).getAsJsonArray().size();
	}

	private void awaitToast(int resId)
	{
		// The resource text is resolved once, then the latest toast is polled for up to 10 s.
		String text = str(resId);
		assertTrue(d.describe(), d.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** A picked picture is uploaded into the album, opens big, and is deleted again. */
	@Test
	public void aPictureIsUploadedViewedAndDeleted() throws Exception
	{
		toMine("相册主");
		d.item("mo_mine_recycle_view", 1);
		assertTrue(d.current() instanceof PhotosViewActivity);
		// The empty-album view must show first, proving the list started with no photos.
		assertTrue(d.waitFor(() -> d.view("main_more_profile_photos_view_noPhotosLL").getVisibility() == View.VISIBLE, 5000));
		// Queued before the add button, which opens the picker that returns this file.
		d.answerPicks(photo("trip.jpg", 0x33aa33));
		d.click("widget_title_right_generalBtn");
		awaitToast(R.string.main_more_profile_photos_view_uploadok);
		GridView grid = (GridView)d.view("main_more_profile_photos_view_gridView");
		assertTrue(d.waitFor(() -> grid.getAdapter().getCount() == 1, 5000));
		// The server must list the same single photo.
		assertEquals(1, serverCount("0"));

		d.item("main_more_profile_photos_view_gridView", 0);
		assertTrue(d.current() instanceof ViewPhotoActivity);
		// The big view downloads the photo into the photo directory under the name from its intent
		// extra.
		String name = d.current().getIntent().getStringExtra(ViewPhotoActivity.EXTRA_FILE_NAME);
		assertTrue(d.waitFor(() -> new File(PhotosViewActivity.getPhotoSavedDirHasSlash(d.current()) + name).length() > 0, 5000));
		// Delete, then confirm; the app returns to the album screen once the server has removed
		// it.
		d.click("widget_title_right_generalBtn");
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.waitForScreen(PhotosViewActivity.class, 10000));
		assertTrue(d.waitFor(() -> ((GridView)d.view("main_more_profile_photos_view_gridView")).getAdapter().getCount() == 0, 5000));
		assertEquals(0, serverCount("0"));
	}

	/** The voice intros are listed; a tap downloads one (counted at the server) and plays it. */
	@Test
	public void anIntroIsListedDownloadedAndPlayed() throws Exception
	{
		toMine("有声音");
		// an intro recorded earlier on another phone of this user
		String fileName = UploadPVoiceHelper.constructVoiceFileName(uid, 3);
		File earlier = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
		Files.write(earlier.toPath(), "#!AMR\n recorded voice".getBytes("UTF-8"));
		// Uploaded straight over HTTP, not through the app, so the phone has no copy until the
		// intro is tapped.
		assertTrue(HttpFileUploadHelper.uploadFile(earlier.getPath(), fileName, MyApplication.MY$VOICE_UPLOAD_CONTROLLER_URL_ROOT,
				new java.util.HashMap<>(java.util.Map.of("user_uid", uid, "file_name", fileName))));
		File onPhone = new File(UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(RuntimeEnvironment.getApplication()) + fileName);
		// Registers the downloaded file's path with the media player shadow: 3000 ms long, no
		// preparation delay, so playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(onPhone.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		d.item("mo_mine_recycle_view", 2);
		assertTrue(d.current() instanceof PVoiceViewActivity);
		GridView grid = (GridView)d.view("main_more_profile_pvoice_gridview_id");
		assertTrue(d.waitFor(() -> grid.getAdapter().getCount() == 1, 5000));
		// A fresh row view from the adapter, tapped directly instead of through the driver.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("3''", ((android.widget.TextView)row.findViewById(R.id.main_more_profile_pvoice_gridview_item_duationView)).getText().toString());
		row.findViewById(R.id.main_more_profile_pvoice_gridview_item_voiceClickableMainFL).performClick();
		// The tap must first download the file into the voice directory.
		assertTrue(d.waitFor(() -> onPhone.length() > 0, 5000));
		// While playing, the status icon holds an AnimationDrawable; a fresh view is taken each
		// poll to see the current state.
		assertTrue(d.waitFor(() -> ((ImageView)grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.main_more_profile_pvoice_gridview_item_playStatus_for_voice)).getDrawable() instanceof AnimationDrawable, 5000));
		String rows = ImPeer.rest("queryProfileResourceFromServer", "uid", uid, "resType", "1");
		// The server row must show a download count of 1, accepted as a number or as a string.
		assertTrue(rows, rows.contains(",1,") || rows.contains(",\"1\","));
	}

	/** The owner records an intro (the phone's recorder writes the bytes), it is uploaded and listed, then deleted. */
	@Test
	public void theOwnerRecordsUploadsAndDeletesAnIntro() throws Exception
	{
		toMine("录音者");
		d.item("mo_mine_recycle_view", 2);
		assertTrue(d.current() instanceof PVoiceViewActivity);
		d.click("widget_title_right_generalBtn");
		// The upload dialog opens first; its record button starts recording on the first click and
		// stops it on the second.
		assertTrue(dialogShown());
		View record = ShadowDialog.getLatestDialog().findViewById(R.id.main_more_profile_pvoice_upload_dialog_recordBtn);
		record.performClick();
		// what the microphone gives: bytes in the recorder's output file, for over a second
		File recording = new File(UploadPVoiceHelper.getSendVoiceSavedDirHasSlash(RuntimeEnvironment.getApplication()) + "recording.amr");
		// The recorder's output file, written here so the upload sends these bytes.
		Files.write(recording.toPath(), "#!AMR\n my new intro".getBytes("UTF-8"));
		// Advances the clock 1.3 s before stopping.
		d.settle(1300);
		record.performClick();
		awaitToast(R.string.main_more_profile_pvoice_viewall_uploadok);
		GridView grid = (GridView)d.view("main_more_profile_pvoice_gridview_id");
		assertTrue(d.waitFor(() -> grid.getAdapter().getCount() == 1, 5000));
		assertEquals(1, serverCount("1"));

		// The row's delete view, then the confirmation's positive button.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.main_more_profile_pvoice_gridview_item_deleteView_RL).performClick();
		d.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.waitFor(() -> grid.getAdapter().getCount() == 0, 5000));
		// The server must no longer list the intro.
		assertEquals(0, serverCount("1"));
	}
}
