/*
 * Drives recording and playback through PluginSdkManager's static audio calls. It checks the
 * MediaRecorder and MediaPlayer that the RecordAudioUtil singleton holds, read by reflection
 * through held. Robolectric's shadows report the recorder's output path, source and state, and the
 * player's state. Before play, each media file must be registered with addMediaInfo, which sets
 * its duration and preparation delay. Driving the main looper forward lets the player's
 * preparation and completion callbacks run.
 */
package com.rentetor.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.rentetor.PluginSdkManager;
import com.rentetor.TestSupport;
import com.rentetor.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void recordsIntoANewFolder() throws Exception {
        // Each test starts the SDK anew, and the reset inside drops the RecordAudioUtil singleton
        // left by an earlier test.
        BridgeActivity game = TestSupport.startSdk().get();
        File dir = new File(game.getExternalFilesDir(null), "voice/day1");
        // StartAudio also asks for the recording permissions and creates the missing folder
        // voice/day1.
        PluginSdkManager.StartAudio(dir.getPath(), "a.m4a");
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertTrue(dir.isDirectory());
        // held reads the private field, because the recorder is not exposed otherwise.
        MediaRecorder recorder = held("mRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // The output path is the folder and the file name joined by "/".
        assertEquals(dir + "/a.m4a", shadow.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // pausing and resuming are not modelled by Robolectric's recorder: they must only not fail
        PluginSdkManager.PauseRecording();
        PluginSdkManager.ResumeRecording();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        PluginSdkManager.StopRecording();
        // Stopping releases the recorder, not just stops it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // Pause and stop after release must not throw, even though no recorder is active.
        PluginSdkManager.PauseRecording();
        PluginSdkManager.StopRecording();
    }

    @Test
    public void playsPausesResumesAndStops() throws Exception {
        BridgeActivity game = TestSupport.startSdk().get();
        String path = new File(game.getExternalFilesDir(null), "voice/a.m4a").getPath();
        // The info gives the file a 3000 ms duration and a 100 ms preparation delay, so playback
        // starts only once the looper has run 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        PluginSdkManager.PlayingAudio(path);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) held("mMediaPlayer"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(State.STARTED, player.getState());
        PluginSdkManager.PausePlaying();
        assertEquals(State.PAUSED, player.getState());
        PluginSdkManager.ResumePlaying();
        assertEquals(State.STARTED, player.getState());
        PluginSdkManager.StopPlayingAudio();
        // Stop leaves the player in END, the state after release.
        assertEquals(State.END, player.getState());

        PluginSdkManager.PlayingAudio(path);
        player = shadowOf((MediaPlayer) held("mMediaPlayer"));
        // 3200 ms passes the 3000 ms duration, so completion fires; the player is released and its
        // field cleared.
        ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS);
        assertEquals(State.END, player.getState());
        assertNull(held("mMediaPlayer"));
    }

    @Test
    public void audioDestroyLetsGoOfRecorderAndPlayer() throws Exception {
        BridgeActivity game = TestSupport.startSdk().get();
        String path = new File(game.getExternalFilesDir(null), "a.m4a").getPath();
        // A zero preparation delay lets playback start on the first idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        PluginSdkManager.StartAudio(game.getExternalFilesDir(null).getPath(), "b.m4a");
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) held("mRecorder"));
        PluginSdkManager.PlayingAudio(path);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) held("mMediaPlayer"));
        TestSupport.idle();
        // AudioDestroy drops both references without stopping them, so the calls below find
        // nothing to act on.
        PluginSdkManager.AudioDestroy();
        // later calls no longer reach them (destroy drops them without stopping)
        PluginSdkManager.StopRecording();
        PluginSdkManager.PausePlaying();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The old recorder and player are still running, which proves the later calls did not
        // reach them.
        assertEquals(State.STARTED, player.getState());
    }

    @SuppressWarnings("unchecked")
    private static <T> T held(String name) throws Exception {
        Field field = RecordAudioUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        // The fields are read from the instance that getSDKInterface returns, and the cast to T is
        // unchecked.
        return (T) field.get(RecordAudioUtil.getSDKInterface());
    }
}
