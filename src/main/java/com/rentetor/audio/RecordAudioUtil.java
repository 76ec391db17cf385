package com.rentetor.audio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton holding one recorder and one player at a time; starting a new recording stops the
 * previous one, and starting a new playback releases the previous player.
 */
public class RecordAudioUtil {
    private static RecordAudioUtil recordutil = null;
    private MediaRecorder mRecorder;
    private MediaPlayer mMediaPlayer;
    private String mfilepath;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * The null check and assignment are not atomic with the lock held only around the assignment,
     * so two threads can each create an instance; callers are expected to use it from one thread.
     */
    public static RecordAudioUtil getSDKInterface() {
        if (recordutil == null) {
            synchronized (RecordAudioUtil.class) {
                recordutil = new RecordAudioUtil();
            }
        }
        return recordutil;
    }

    public void AudioInit(Activity activity) {
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO};
        }
        // The request is raised when either permission is missing;
        // the request is not awaited, so recording below may start before the user answers.
        if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            // 动态请求权限
            ActivityCompat.requestPermissions(activity, permissions, 9001);
        }
    }

    public void StartAudio(Activity activity, String savePath, String fileName) {
        StopRecording();
        AudioInit(activity);
        // Output path is savePath joined with fileName by a slash, e.g. "/data/rec" and "a.m4a"
        // give "/data/rec/a.m4a".
        mfilepath = savePath + "/" + fileName;
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.e("unity", "mkdirs:" + savePath);
        mRecorder = new MediaRecorder();
        // 从麦克风采集声音
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires source, then output format, then file and encoder, in this order,
        // before prepare.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mfilepath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 声道
        mRecorder.setAudioChannels(1);
        // Mono AAC at 44100 Hz and 192000 bits per second, about 24 KB of audio data per second.
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);
        // If prepare or start fails the recorder is released and dropped, so a later
        // StopRecording does nothing.
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    // 录音暂停
    public void PauseRecording() {
        // MediaRecorder pause and resume exist only from API 24; on older devices these calls do
        // nothing.
        if (mRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mRecorder.pause();
        }
    }

    // 继续录音
    public void ResumeRecording() {
        if (mRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mRecorder.resume();
        }
    }

    //停止录音
    public void StopRecording() {
        if (mRecorder != null) {
            // stop throws when no audio was recorded yet, e.g. right after start; the recorder is
            // released either way.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
        }
        // Clears the recorder reference after release so pause, resume and stop become no-ops
        // until the next StartAudio.
        Recordingdestroy();
    }

    //结束录音回收
    public void Recordingdestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mRecorder != null) {
            mRecorder = null;
        }
    }

    /**
     * filePath is used as the full path or URI of the file to play, not joined with any directory.
     */
    public void PlayingAudio(Activity activity, String filePath) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            // The prepared listener is set after prepareAsync, relying on preparation completing
            // asynchronously after this call returns.
            mMediaPlayer.setOnPreparedListener(mp -> mMediaPlayer.start());
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            Playingdestroy();
            return;
        }
        // When playback finishes the player is stopped and released, so pause and resume
        // afterwards do nothing.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                StopPlayingAudio();
            }
        });
    }

    // 暂停播放
    public void pausePlaying() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    //继续播放
    public void resumePlaying() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    //停止播放
    public void StopPlayingAudio() {
        // The player is released and then dropped, so a new PlayingAudio is needed to play again.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            Playingdestroy();
        }
    }

    //停止播放回收
    public void Playingdestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer = null;
        }
    }
}
