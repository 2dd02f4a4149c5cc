/*
 * Records microphone audio to an AMR file for a page, using a single MediaRecorder created with
 * the model. startRecord checks the microphone permission; doStartRecord configures the recorder,
 * picks the output path and starts it; stopRecord ends it. Outcomes reach the page as the model
 * id's onSuccess and onFailure events, while the getters answer with ResultUtil strings. isRecord
 * tracks whether a recording is running and gates both stopRecord and getRecordTime.
 */
package com.peldelia.emp.client.baseauth;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录音类
 */
public class Record extends AbilityNativeModel {

    private static final long serialVersionUID = 1L;

    private static final String LOG_TAG = "baseauth";

    /**
     * Empty means no file has been chosen yet; after a recording it keeps that file, so a later
     * start without setPath writes to it again.
     */
    private String path = "";
    /**
     * Maximum length in seconds, one hour by default.
     */
    private int maxTime = 60 * 60;
    private MediaRecorder recorder = null;
    private boolean isRecord = false;

    public enum STATE {
        MEDIA_NONE, MEDIA_STARTING, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_STOPPED, MEDIA_LOADING
    }

    public enum MODE {
        NONE, PLAY, RECORD
    }

    public Record() {
        this.recorder = new MediaRecorder();
    }

    public String getRecordTime() {
        String result;
        // While recording, or when there is no path or no file, the length is reported as 0.
        if (Tools.isStrEmpty(this.path) || isRecord) {
            result = ResultUtil.getSuccessResult("0").toString();
        } else {
            // A throwaway player reads the saved file's length in milliseconds and is then
            // released.
            MediaPlayer player = new MediaPlayer();
            File fp = new File(this.path);
            if (!fp.exists()) {
                result = ResultUtil.getSuccessResult("0").toString();
            } else {
                try {
                    player.setDataSource(new FileInputStream(path).getFD());
                    player.prepare();
                    int reslut = player.getDuration();
                    player.release();
                    result = ResultUtil.getSuccessResult(reslut + "").toString();
                } catch (Exception e) {
                    result = ResultUtil.getSuccessResult("0").toString();
                }
            }
        }
        return result;
    }

    public String getPath() {
        return ResultUtil.getSuccessResult(this.path).toString();
    }

    public String setMaxTime(String maxTime) {
        String result;
        if (maxTime != null) {
            // In seconds; a value that is not an integer throws NumberFormatException to the
            // caller.
            this.maxTime = Integer.parseInt(maxTime);
            result = ResultUtil.getSuccessResult().toString();
        } else {
            result = ResultUtil.getFailureResult("时间不正确").toString();
        }
        return result;
    }

    public String getMaxTime() {
        return ResultUtil.getSuccessResult(this.maxTime + "").toString();
    }

    public void setPath(String path) {
        if (path != null) {
            // The path is resolved against the install root, as the fallbacks in doStartRecord.
            this.path = ResourceManager.getResourcePathFromInstallRoot(path);
        }
    }

    public void startRecord() {
        final BaseActivity activity = getContext();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doStartRecord();
        } else {
            int hasPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                doStartRecord();
            } else {
                // Recording starts later only if the first requested permission, RECORD_AUDIO, is
                // granted; nothing is reported when it is denied.
                AbstractPermissionHandler pCallback = new AbstractPermissionHandler(753, 517) {

                    @Override
                    public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == getRequestCode()) {
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                doStartRecord();
                            }
                        }
                    }
                };
                activity.requestGroupPermissions(
                    new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    pCallback
                );
            }
        }
    }

    private void doStartRecord() {
        // MediaRecorder needs the source, then the output format, then the encoder, in this order;
        // each start sets them again because stop and reset return the recorder to its initial
        // state.
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 音频格式
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 音频的采样频率
        this.recorder.setAudioSamplingRate(8000);
        // 编码比特率
        this.recorder.setAudioEncodingBitRate(2);

        String prefix = "sd://DCIM/RECORD/";
        File mediaStorageDir = new File(ResourceManager.getResourcePathFormRes(prefix));
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // The path set through setPath comes first, then the page's path property resolved against
        // the install root, then a timestamped file in the DCIM/RECORD folder named like
        // recored_yyyyMMdd_HHmmss.amr.
        path = (path == null || "".equals(path)) ? ResourceManager.getResourcePathFromInstallRoot(this.getProperty("path")) : path;
        if (path == null || "".equals(path)) {
            path = mediaStorageDir.getPath() + "/recored_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".amr";
        }

        File f = new File(path);
        if (f.exists() == false) {
            // Creating the path as directories and then deleting its last element leaves all
            // parent folders in place for the recorder to write into.
            f.mkdirs();
            f.delete();
        }
        this.recorder.setOutputFile(path);
        // Seconds become milliseconds, so the default 3600 becomes 3600000.
        this.recorder.setMaxDuration(this.maxTime * 1000);
        try {
            this.recorder.prepare();
            // If prepare or start throws, isRecord stays false, the recorder is reset for the next
            // start and the page hears of it in the model id's "onFailure" event.
            this.recorder.start();
            this.isRecord = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            this.recorder.reset();
            EventManager.callBack(getContext(), this.getModelId() + "onFailure", EventManager.getArgs("录音失败"));
        } catch (IOException e) {
            e.printStackTrace();
            this.recorder.reset();
            EventManager.callBack(getContext(), this.getModelId() + "onFailure", EventManager.getArgs("录音失败"));
        }
    }

    public void stopRecord() {
        // MediaRecorder.stop throws if recording never started, so that is reported instead.
        if (!isRecord) {
            EventManager.callBack(getContext(), this.getModelId() + "onFailure", EventManager.getArgs("不在录音"));
            return;
        }
        this.recorder.stop();
        this.isRecord = false;
        // The event carries the path of the finished file.
        EventManager.callBack(getContext(), this.getModelId() + "onSuccess", EventManager.getArgs(this.path));

    }

    public String isRecord() {
        if (isRecord) {
            return ResultUtil.getSuccessResult().toString();
        } else {
            return ResultUtil.getFailureResult("不在录音").toString();
        }
    }
}
