/*
 * Plays one audio file or http/https stream at a time for a page through a single lazily created
 * MediaPlayer, and also reads and sets the music stream volume. start checks the storage
 * permission, then doStart asks readyPlayer whether the player can play now; readyPlayer loads the
 * file when needed through loadAudioFile. Once loading finishes, onPrepared starts playback if a
 * start is pending. The state field tracks where the player is, prepareOnly says whether
 * preparation should end in playback, and seekOnPrepared holds a seek that arrived too early.
 * Methods answer with ResultUtil strings, and playback ending or failing reaches the page as the
 * model id's onStop event.
 */
package com.peldelia.emp.client.baseauth;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.IOException;

public class AudioPlay extends AbilityNativeModel implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final long serialVersionUID = 1L;
    private static final String LOG_TAG = "baseauth";
    /**
     * Cleared by a start that cannot play yet and set again at the end of onPrepared, so only the
     * preparation that follows a start begins playback.
     */
    private boolean prepareOnly;// 只准备，不播放
    /**
     * In milliseconds; kept until a prepared player actually starts.
     */
    private int seekOnPrepared;// 启动时切换到响应位置
    /**
     * The file most recently passed to start; seekTo reloads it when the player is idle.
     */
    private String audioFile = null;
    public enum MODE {
        NONE, PLAY, RECORD
    }
    private MODE mode = MODE.NONE;
    /**
     * Pages receive states as ordinals in the order declared here (MEDIA_NONE is 0, MEDIA_LOADING
     * is 5), so reordering them changes what pages see.
     */
    public enum STATE {
        MEDIA_NONE, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_STARTING, MEDIA_STOPPED, MEDIA_LOADING
    }

    private STATE state = STATE.MEDIA_NONE;

    /**
     * In seconds, -1 until a file has been prepared.
     */
    private float duration = -1;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;

    public AudioPlay() {
        // By default a preparation does not start playback; doStart clears this when it wants
        // playback.
        this.prepareOnly = true;
        this.seekOnPrepared = 0;
    }

    public String start(String value) {
        final BaseActivity activity = getContext();
        String result;
        // Below Android M permissions are granted at install time, so playback starts at once, as
        // it also does when there is no activity to ask.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = doStart(value);
        } else {
            int hasPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                result = doStart(value);
            } else {
                // The result of the deferred doStart is dropped, and playback starts only if the
                // first requested permission, READ_EXTERNAL_STORAGE, is granted.
                AbstractPermissionHandler pCallback = new AbstractPermissionHandler(751, 517) {

                    @Override
                    public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == getRequestCode()) {
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                doStart(value);
                            }
                        }
                    }
                };
                activity.requestGroupPermissions(
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    pCallback
                );
                // The caller gets success as soon as the permission dialog is requested, before it
                // is known whether playback will happen.
                result = ResultUtil.getSuccessResult().toString();
            }
        }
        return result;
    }

    private String doStart(String value) {
        String result;
        // The value is a JSON object carrying url and isLooping.
        JSONObject json = JSONObject.parseObject(value);
        String file = json.getString("url");
        boolean isLooping = json.getBoolean("isLooping");
        // readyPlayer returns true only if the player was already prepared; otherwise prepareOnly
        // is cleared so onPrepared starts playback. It compares file with the one loaded before.
        boolean ready = readyPlayer(file);
        this.audioFile = file;
        if (ready && player != null) {
            this.player.start();
            this.player.setLooping(isLooping);
            this.setState(STATE.MEDIA_RUNNING);
            // A start from an already prepared player uses up any pending seek.
            this.seekOnPrepared = 0;
            result = ResultUtil.getSuccessResult().toString();
        } else {
            // A fresh load always ends here, since readyPlayer returns false after loading, so
            // playback is left to onPrepared.
            this.player.setLooping(isLooping);
            this.prepareOnly = false;
            // readyPlayer leaves MEDIA_NONE only when the file could not be loaded.
            result = this.state == STATE.MEDIA_NONE ? ResultUtil.getFailureResult("false").toString()
                : ResultUtil.getSuccessResult().toString();
        }
        return result;
    }

    // 是否循环播放
    public String isLooping() {

        if (this.player.isLooping()) {
            return ResultUtil.getSuccessResult().toString();
        }
        return ResultUtil.getFailureResult("false").toString();
    }

    // 设置播放位置，单位：秒
    public String seekTo(String seconds) {
        // Seconds become milliseconds, so "12" seeks to 12000; a value that is not an integer
        // throws NumberFormatException out of this method.
        int milliseconds = Integer.parseInt(seconds) * 1000;
        String result;
        // This may itself start loading audioFile when the player is idle, in which case the seek
        // is parked until onPrepared.
        if (readyPlayer(this.audioFile)) {
            this.player.seekTo(milliseconds);
            Log.d("baseauth", "Send a onStatus update for the new seek");
            result = ResultUtil.getSuccessResult().toString();
        } else {
            this.seekOnPrepared = milliseconds;
            // Failure here means the seek is deferred, not dropped.
            result = ResultUtil.getFailureResult("false").toString();
        }
        return result;
    }

    // 暂停播放
    public String pause() {
        String result;
        // Only a running player can pause; otherwise the failure carries the state ordinal, for
        // example 2 when already paused.
        if (state == STATE.MEDIA_RUNNING && this.player != null) {
            this.player.pause();
            this.setState(STATE.MEDIA_PAUSED);
            result = ResultUtil.getSuccessResult().toString();
        } else {
            Log.d("baseauth",
                "AudioPlayer Error: pausePlaying() called during invalid state: " + state.ordinal()
            );
            result = ResultUtil.getFailureResult(state.ordinal() + "").toString();
        }
        return result;
    }

    // 停止播放
    public String stop() {
        String result;
        if (state == STATE.MEDIA_RUNNING || state == STATE.MEDIA_PAUSED) {
            // Pausing and rewinding keeps the MediaPlayer prepared, so a later start on the same
            // file reuses it through readyPlayer's stopped branch.
            this.player.pause();
            this.player.seekTo(0);
            this.setMode(MODE.NONE);
            // The state passes through MEDIA_NONE but ends as MEDIA_STOPPED, which is what
            // readyPlayer sees next.
            this.setState(STATE.MEDIA_NONE);
            Log.d("baseauth", "stopPlaying is calling stopped");
            this.setState(STATE.MEDIA_STOPPED);
            result = ResultUtil.getSuccessResult().toString();
        } else {
            Log.d("baseauth",
                "AudioPlayer Error: stopPlaying() called during invalid state: " + state.ordinal()
            );
            result = ResultUtil.getFailureResult(state.ordinal() + "").toString();
        }
        return result;
    }


    public String getVolume() {
        Log4j.debug("baseauth", "进入音量获取");
        // The level is an integer index on the music stream, returned as its decimal string.
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log4j.debug("baseauth", "当前音量：" + current);

        Log4j.debug("baseauth", "返回结果：" + ResultUtil.getSuccessResult(current + ""));
        return ResultUtil.getSuccessResult(current + "").toString();
    }

    public String volumeUp() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Moves one step up with the system volume panel shown; the reply is the new level, read
        // back through getVolume.
        audio.adjustStreamVolume(
            AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
        );
        return getVolume();
    }

    public String volumeDown() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.adjustStreamVolume(
            AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
        );
        return getVolume();
    }

    /**
     * Called when playback is complete
     * 当回放完成的回调
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d("baseauth", "on completion is calling stopped");
        // The player is kept, and the stopped state lets readyPlayer replay the same file by
        // rewinding it.
        EventManager.callBack(getContext(), this.getModelId() + "onStop", "");
        this.setState(STATE.MEDIA_STOPPED);
    }

    // 获取播放位置，单位：毫秒
    public String getCurrentPosition() {
        String result;
        // Any other state reports position 0 without querying the player.
        if ((state == STATE.MEDIA_RUNNING) || (state == STATE.MEDIA_PAUSED)) {
            int curPos = this.player.getCurrentPosition();
            result = ResultUtil.getSuccessResult(curPos + "").toString();
        } else {
            result = ResultUtil.getSuccessResult("0").toString();
        }
        return result;
    }

    // 判断是否是网络音频
    public boolean isStreaming(String file) {
        // A match anywhere in the string counts, not only a match at the start.
        if (file.contains("http://") || file.contains("https://")) {
            return true;
        } else {
            return false;
        }
    }

    // 获取播放总长度，单位：毫秒
    public String getDuration() {
        String duration;
        // Raw milliseconds from the player, or "0" when no player exists yet.
        if (this.player != null) {
            duration = "" + this.player.getDuration();
        } else {
            duration = "0";
        }
        Log4j.debug("baseauth", "音频长度：" + duration);
        return ResultUtil.getSuccessResult(duration).toString();
    }

    /**
     * With seekOnPrepared at 30000 from an earlier seekTo("30"), the seek call passes "30",
     * readyPlayer sees MEDIA_STARTING, and the player moves to 30000 ms before playback starts.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Listen for playback completion
        this.player.setOnCompletionListener(this);
        // Prepared now (a stream was MEDIA_LOADING till here), so the seek below reaches the player.
        this.setState(STATE.MEDIA_STARTING);
        // seek to any location received while not yet prepped (seekTo expects seconds)
        this.seekTo("" + this.seekOnPrepared / 1000);

        // If start playing after prepared
        if (!this.prepareOnly) {
            // Only a pending start reaches here; a bare preparation leaves the player in
            // MEDIA_STARTING, which readyPlayer treats as ready.
            this.player.start();

            // Set player init
            this.setState(STATE.MEDIA_RUNNING);
            this.seekOnPrepared = 0; // reset only when played
        } else {
            this.setState(STATE.MEDIA_STARTING);
        }

        // Save off duration
        this.duration = Float.parseFloat(getDurationInSeconds());

        // reset prepare only flag
        this.prepareOnly = true;
    }

    public String getDurationInSeconds() {
        // Converts milliseconds to fractional seconds, so 2500 becomes "2.5".
        return "" + (this.player.getDuration() / 1000.0f);
    }

    /**
     * Callback to be invoked when there has been an error during an async operation 
     * (such as preparing the media for playback).
     * 当播放相关的异步操作出现错误
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.d("baseauth", "AudioPlayer.onError(" + what + ", " + extra + ")");
        // The player is released and dropped, so the next start or seek loads the file into a new
        // one; release() drops the completion listener, so the page hears of the stop here.
        this.player.stop();
        this.player.release();
        this.player = null;
        this.setState(STATE.MEDIA_NONE);
        EventManager.callBack(getContext(), this.getModelId() + "onStop", "");
        // Returning true marks the error as handled by this listener.
        return true;
    }

    private void setState(STATE state) {
        this.state = state;
    }

    private void setMode(MODE mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }
    }

    public String getState() {
        return ResultUtil.getSuccessResult(state.ordinal() + "").toString();
    }

    /**
     * 设置媒体音量
     * 
     * @param value the volume to set
     */
    public String setVolume(String value) {
        String result;
        try {
            // The value is a level index on the music stream; a non-integer string returns the
            // failure result and changes nothing.
            int volume = Integer.parseInt(value);
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Flags of 0 set the level without showing the system volume panel.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            result = ResultUtil.getSuccessResult().toString();
        } catch (NumberFormatException e) {
            result = ResultUtil.getFailureResult("设置音量失败").toString();
        }
        return result;
    }

    /**
     * Ensures that mode is playback
     * 
     * @return true if in playback mode
     */
    private boolean playMode() {
        boolean result = false;
        switch (this.mode) {
            case PLAY:
                result = true;
                break;
            // Refuses playback while record mode is set, whereas NONE simply switches to PLAY.
            case RECORD:
                Log.d("baseauth", "AudioPlayer Error: Can't play in record mode.");
                result = false;
                break;
            case NONE:
            default:
                this.setMode(MODE.PLAY);
                result = true;
                break;
        }
        return result;
    }

    /**
     * Returns true only when the player can start or seek right now; every path that begins
     * loading returns false and leaves the rest to onPrepared.
     */
    public boolean readyPlayer(String file) {
        boolean result = false;
        if (playMode()) {
            switch (this.state) {
                case MEDIA_NONE:
                    if (this.player == null) {
                        // The player is created on first use and reused afterwards, until onError
                        // drops it.
                        this.player = new MediaPlayer();
                        this.player.setOnErrorListener(this);
                    }
                    try {
                        loadAudioFile(file);
                    } catch (Exception e) {
                        // A failed load leaves a reset player and MEDIA_NONE, which doStart
                        // reports as a failure.
                        this.player.reset();
                        this.setState(STATE.MEDIA_NONE);
                    }
                    break;
                case MEDIA_LOADING:
                    Log.d("baseauth", "AudioPlayer Loading: startPlaying() called during media preparation: "
                            + STATE.MEDIA_STARTING.ordinal());
                    // A start that arrives while a stream is still preparing asks onPrepared to
                    // begin playback when preparation finishes.
                    this.prepareOnly = false;
                    break;
                case MEDIA_STARTING:
                case MEDIA_RUNNING:
                case MEDIA_PAUSED:
                    result = true;
                    break;
                case MEDIA_STOPPED:
                    // For the same file, the prepared player is rewound and reused; a different
                    // file resets it and loads anew, as from MEDIA_NONE.
                    if (this.audioFile.compareTo(file) == 0) {
                        // We can reuse the existing player
                        this.player.seekTo(0);
                        this.player.pause();
                        result = true;
                    } else {
                        // Clean up the player
                        this.player.reset();
                        try {
                            loadAudioFile(file);
                        } catch (Exception e) {
                            this.player.reset();
                            this.setState(STATE.MEDIA_NONE);
                        }
                    }
                    break;
                default:
                    Log.d("baseauth", "AudioPlayer Error: startPlaying() called during invalid state: "
                            + this.state);
                    break;
            }
        }
        return result;
    }

    private void loadAudioFile(String file) throws IOException {
        // Streams prepare asynchronously and stay MEDIA_LOADING until onPrepared, while local
        // files prepare synchronously below.
        if (isStreaming(file)) {
            this.setVolume("0.1");
            this.setMode(MODE.PLAY);
            this.setState(STATE.MEDIA_LOADING);
            this.player.setDataSource(file);
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // if it's a streaming file, play mode is implied
            this.player.setOnPreparedListener(this);
            this.player.prepareAsync();
        } else {
            String audioPath = ResourceManager.getResourcePathFromInstallRoot(file);
            if (!FileUtil.isExist(audioPath)) {
                // 安装目录下不存在时，从 assets 的 systemTemplate 中读取
                String relativePath4Asset = audioPath.replace(ResourceManager.getInstAppDir(), "systemTemplate/apps/");
                // The install directory prefix is swapped for the asset folder, so getInstAppDir()
                // + "demo/a.mp3" is read as systemTemplate/apps/demo/a.mp3; openFd throws if that
                // asset is missing, and readyPlayer turns this into MEDIA_NONE.
                AssetFileDescriptor mAssetFD = AppManager.getApp().getAssets().openFd(relativePath4Asset);
                this.player.setDataSource(
                    mAssetFD.getFileDescriptor(), mAssetFD.getStartOffset(), mAssetFD.getLength()
                );
            } else {
                this.player.setDataSource(audioPath);
            }
            // Set before prepare; if prepare throws, readyPlayer's catch puts the state back to
            // MEDIA_NONE.
            this.setState(STATE.MEDIA_STARTING);
            this.player.setOnPreparedListener(this);
            this.player.prepare();

            // Get duration
            this.duration = Float.parseFloat(getDurationInSeconds());
        }
    }
}
