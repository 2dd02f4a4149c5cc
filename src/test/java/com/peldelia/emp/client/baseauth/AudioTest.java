/*
 * Drives the Record and AudioPlay models from page scripts through ProbePage, whose eval returns
 * everything shown so far joined by "|", as the cumulative assertions show. Playback runs on
 * Robolectric's shadow MediaPlayer: each file or URL is registered with a duration and a
 * preparation delay, and idling the main looper advances its clock.
 */
package com.peldelia.emp.client.baseauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.peldelia.emp.client.core.component.bridge.ProbePage;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	@Test
	public void recordingGoesToAFileUnderTheSdCardAndIsReportedOnStop() {
		// rec starts a recording, shows whether isRecord reports success, then stops, which shows
		// the saved path through onSuccess.
		ProbePage p = new ProbePage("function rec(config) { var r = new Emp.Model('com.peldelia.emp.client.baseauth.Record', config);"
				+ " r.addEvent('onSuccess', function(path) { show(path); }); r.call('startRecord');"
				+ " show(JSON.parse(r.call('isRecord')).success); r.call('stopRecord'); }");
		String[] shown = p.eval("rec({}); rec({path : 'sd://voice/a.amr'});").split("\\|");
		String sd = ResourceManager.getSdcarDir();
		assertEquals("true", shown[0]);
		// Without a path the file goes to DCIM/RECORD under the SD card dir, named with digit
		// groups of eight and six.
		assertTrue(shown[1], shown[1].matches(sd + "DCIM/RECORD/recored_\\d{8}_\\d{6}\\.amr"));
		assertEquals("true", shown[2]);
		assertEquals(sd + "voice/a.amr", shown[3]);
		assertTrue(new File(sd + "voice").isDirectory());
		// a stop with no recording under way tells the page so, and reports no file
		String stop = p.eval("var s = new Emp.Model('com.peldelia.emp.client.baseauth.Record', {});"
				+ "s.addEvent('onSuccess', function(f) { show('file ' + f); }); s.addEvent('onFailure', function(m) { show(m); });"
				+ "s.call('stopRecord');");
		// The failure message follows the last path shown, so this stop reported no file.
		assertTrue(stop, stop.endsWith("a.amr|不在录音"));
	}

	/**
	 * r calls a method, parses its JSON reply and shows success plus data when present; onStop
	 * shows 'ended'.
	 */
	private static final String PLAYER = "var au = new Emp.Model('com.peldelia.emp.client.baseauth.AudioPlay', {});"
			+ "au.addEvent('onStop', function() { show('ended'); });"
			+ "function r(m, v) { var x = JSON.parse(au.call(m, v)); show(x.success + (x.data ? ' ' + x.data : '')); }";

	@Test
	public void playbackStartsPausesResumesAndReportsTheEnd() throws Exception {
		ProbePage p = new ProbePage(PLAYER);
		File song = new File(ResourceManager.getSdcarDir(), "song.mp3");
		song.getParentFile().mkdirs();
		song.createNewFile();
		// 3000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// prepared in the background, then playing (state 1), paused (2), resumed by a second start
		assertEquals("true|true 3000", p.eval("r('start', {url : 'sd://song.mp3', isLooping : false}); r('getDuration');"));
		assertEquals("true|true 3000|true 1|true|true 2|true|true 1",
				p.eval("r('getState'); r('pause'); r('getState'); r('start', {url : 'sd://song.mp3', isLooping : false});"
						+ "r('getState');"));
		// Four seconds passes the 3 s end, which raises onStop.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertTrue(p.out(100), p.out().endsWith("|ended"));
		// after a stop, another file plays that file
		File other = new File(ResourceManager.getSdcarDir(), "other.mp3");
		other.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		String shown = p.eval("r('start', {url : 'sd://song.mp3', isLooping : false}); r('stop');"
				+ " r('start', {url : 'sd://other.mp3', isLooping : false}); r('getDuration');");
		// After the earlier ended: start, stop and a new start all succeed, and the duration is
		// now the second file's 5000.
		assertTrue(shown, shown.endsWith("|ended|true|true|true|true 5000"));
	}

	@Test
	public void aMissingFileFailsAStreamSeeksWhilePreparingAndPlaysAgainAfterAnError() {
		ProbePage p = new ProbePage(PLAYER);
		assertEquals("false", p.eval("r('start', {url : 'sd://none.mp3', isLooping : false});"));
		String url = "http://127.0.0.1/radio.mp3";
		// A 10 s stream with a 1 s preparation delay, failing with an IO error at 6 s.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 1000);
		info.scheduleErrorAtOffset(6000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
		// started, sought to 4 s and started again while the stream still prepares
		String start = "r('start', {url : '" + url + "', isLooping : false});";
		p.eval(start + "r('seekTo', '4');" + start);
		shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
		String shown = p.eval("r('getCurrentPosition');");
		// seekTo returns false while preparing, yet playback starts near 4 s: 1.5 s of idling
		// minus the 1 s preparation leaves about 0.5 s played, so the position reads 4xxx ms.
		assertTrue(shown, shown.matches("false\\|true\\|false\\|true\\|true 4\\d{3}"));
		// the stream breaks off at 6 s; a new start plays it from the beginning
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		p.eval(start);
		shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
		shown = p.eval("r('getState'); r('getCurrentPosition');");
		// The error raised onStop, showing 'ended'; the new start prepares again for 1 s, so after
		// 1.5 s the state is playing and the position lies between 500 and 999 ms.
		assertTrue(shown, shown.matches(".*\\d\\|ended\\|true\\|true 1\\|true [5-9]\\d\\d"));
	}
}
