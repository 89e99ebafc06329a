package com.renvovan.rainbowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvovan.rainbowchat.logic.moyu.mo_discovery.mo_scan.MoScanActivity;
import com.renvovan.rainbowchat.logic.moyu.mo_message.MoPersonalInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The scan from each of the three screens that offer it, and what they do with its SCAN_RESULT. The scanner
 * decodes the pixels of the picture picked in the gallery (Robolectric's default graphics mode decodes png pixels).
 */
public class ScanTest extends AppTestBase
{
	@Test
	public void aUsersQrCodeFromTheMessagesMenuOpensThatUsersProfile() throws Exception
	{
		d.launchLoggedIn("100001", "123456");
		d.tab(1);
		scan(picture("ARRAY[1]100003ARRAY[2]阿强"));
		d.click("widget_title_right_generalBtn");
		d.item("recyclerView", 3);
		assertTrue(d.waitForScreen(MoPersonalInfoActivity.class, 5000));
		assertTrue(d.waitFor(() -> "阿强".equals(((TextView)d.view("mo_personal_nickname")).getText().toString()), 5000));
	}

	@Test
	public void theScannerReturnsTheTextOfAnyQrCodeAndTheRecommendScreenRefusesAForeignOne() throws Exception
	{
		d.launchLoggedIn("100001", "123456");
		scan(picture("http://example.com/100003"));
		d.click("widget_title_right_generalBtn");
		d.item("recyclerView", 3);
		assertTrue(AppDriver.latestToast(), AppDriver.latestToast().startsWith("这个二维码不是标准的"));
		assertTrue(d.current().getClass().getSimpleName(), !(d.current() instanceof MoScanActivity));
	}

	@Test
	public void aPictureWithoutAQrCodeIsAScanErrorOnTheDiscoveryScreen() throws Exception
	{
		d.launchLoggedIn("100001", "123456");
		d.tab(2);
		scan(image(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)));
		d.item("mo_mine_recycle_view", 3);
		assertEquals("扫码错误，试试其他的二维码吧~~", AppDriver.latestToast());
	}

	@Test
	public void aCodeWithTooFewCharactersAfterItsUidMarkerIsRefusedOnTheDiscoveryScreen() throws Exception
	{
		d.launchLoggedIn("100001", "123456");
		d.tab(2);
		scan(picture("ARRAY[2]阿强ARRAY[1]1000"));
		d.item("mo_mine_recycle_view", 3);
		assertEquals("这个二维码不是标准的魔遇二维码哦~~", AppDriver.latestToast());
	}

	/** The user will pick {@code png} in the gallery the scanner opens. */
	private void scan(File png)
	{
		d.answerPicks(png);
	}

	/** A png of a QR code holding {@code text} (UTF-8), as a phone's gallery would have it. */
	private static File picture(String text) throws Exception
	{
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for(int x = 0; x < m.getWidth(); x++)
			for(int y = 0; y < m.getHeight(); y++)
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
		return image(img);
	}

	private static File image(BufferedImage img) throws Exception
	{
		File f = File.createTempFile("scan", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		ImageIO.write(img, "png", f);
		return f;
	}
}
