/*
 * Checks the EMUtil helpers under Robolectric on a simulated landscape medium-density screen. It
 * covers bitmap decoding from app resources and from a directory, bitmap recycling, resource
 * lookup by name, day counting from a date string, and reads of device, manifest and network
 * state. The image tests write blank PNGs of chosen sizes into a per-test temporary folder and
 * compare only the decoded widths and heights. The phone and network tests set values on
 * Robolectric shadows before calling each helper.
 */
package cn.solrelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.solrelin.entertainment.towerchickslite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

/** A 480-pixel-high screen at density 1: apk images scale by 1.5, sd-card ones by 1 or 2/3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EMUtilTest {

	/**
	 * JUnit creates a fresh empty directory before each test and deletes it afterwards, so files
	 * written by one test are never seen by another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Only the pixel size matters to the assertions: the bitmap is blank and is always
	 * PNG-encoded, whatever extension the name carries.
	 */
	private void writePng(String name, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void decodesResourcesWithAndWithoutScale() {
		Bitmap[] plain = new Bitmap[4];
		EMUtil.decodeBmp(app, plain, "star", false);
		// Unscaled, the fourth star resource is 90 wide, and the scaled case expects 135 by 45,
		// which is 90 by 30 times 1.5.
		assertEquals(90, plain[3].getWidth());
		Bitmap[] scaled = new Bitmap[2];
		EMUtil.decodeBmp(app, scaled, "star", true);
		assertEquals(135, scaled[1].getWidth());
		assertEquals(45, scaled[1].getHeight());
	}

	@Test
	public void decodesFilesAndPrefersFilesToResources() throws Exception {
		writePng("star0.png", 60, 30);
		writePng("pic0.jpg", 30, 30);
		Bitmap[] files = new Bitmap[1];
		EMUtil.decodeBmpFromSDCard(app, files, "star", folder.getRoot().getPath(), true);
		// With scaling on, the 60-wide file stays 60; with it off, the 30-wide file comes out at
		// 20, two thirds of its size.
		assertEquals(60, files[0].getWidth());
		EMUtil.decodeBmpFromSDCard(app, files, "pic", folder.getRoot().getPath(), false);
		assertEquals(20, files[0].getWidth());

		// Only star0.png exists in the folder, so index 0 comes from the file and index 1 falls
		// back to the star resource: unscaled, 60 becomes 40 and the resource stays 90; scaled, 60
		// stays 60 and the resource becomes 135.
		Bitmap[] auto = new Bitmap[2];
		EMUtil.decodeBmpAutoPath(app, auto, "star", folder.getRoot().getPath(), false);
		assertEquals(40, auto[0].getWidth());
		assertEquals(90, auto[1].getWidth());
		EMUtil.decodeBmpAutoPath(app, auto, "star", folder.getRoot().getPath(), true);
		assertEquals(60, auto[0].getWidth());
		assertEquals(135, auto[1].getWidth());
	}

	@Test
	public void recyclesWhatIsThere() {
		Bitmap[] bmps = {Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), null};
		EMUtil.recyArrBmp(bmps);
		assertTrue(bmps[0].isRecycled());
		// A null array must return without throwing, just as the null element above must be
		// skipped.
		EMUtil.recyArrBmp(null);
	}

	@Test
	public void findsResourceIdsByName() {
		assertEquals(R.drawable.star2, EMUtil.getResIDByName(app, "star", 2, "drawable"));
		// A name and index with no matching resource yield 0 rather than an exception.
		assertEquals(0, EMUtil.getResIDByName(app, "star", 9, "drawable"));
	}

	@Test
	public void countsDaysAcrossYearEndsAndIntoTheFuture() {
		LocalDate today = LocalDate.now();
		// December 31 two years back makes the span cross at least one new year, and java.time
		// supplies the expected count, leap days included.
		LocalDate lastYearsEnd = LocalDate.of(today.getYear() - 2, 12, 31);
		assertEquals(ChronoUnit.DAYS.between(lastYearsEnd, today), EMUtil.getDaysBetween(lastYearsEnd.toString()));
		LocalDate future = today.plusDays(400);
		// Dates after today give a negative count, and today itself gives 0.
		assertEquals(-400, EMUtil.getDaysBetween(future.toString()));
		assertEquals(0, EMUtil.getDaysBetween(today.toString()));
	}

	@Test
	public void readsDeviceIdAndUserNameFromThePhone() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimSerialNumber("8991101200003204510");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		// The expected UUID takes the Android ID's hash as its high bits and packs the device ID's
		// hash above the SIM serial's hash in its low 64 bits. The mask keeps a negative serial
		// hash from sign-extending over the device ID half.
		UUID expected = new UUID("9774d56d682e549c".hashCode(),
				((long) "356938035643809".hashCode() << 32) | ("8991101200003204510".hashCode() & 0xffffffffL));
		assertEquals(expected.toString(), EMUtil.getDeviceID(app));
		// The user name is expected to be the device ID set on the shadow.
		assertEquals("356938035643809", EMUtil.getUserName(app));
	}

	@Test
	public void readsTheAppKeyFromTheManifest() {
		assertEquals("towerchickslite", EMUtil.getAppKey(app));
	}

	@Test
	public void checksConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected wifi counts as connected, while a disconnected network and no active network
		// at all both count as not connected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(EMUtil.checkConnected(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(EMUtil.checkConnected(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(EMUtil.checkConnected(app));
	}
}
