/*
 * Plays one looping background track from the app's assets while the service is alive, and lets
 * other code steer it through static methods on a shared MediaPlayer. onCreate builds, prepares
 * and starts the player. onDestroy and stop release it and set it to null, while play and pause
 * act only when a player exists and its playing state calls for it. MusicBroadcast turns an int
 * extra into those static calls, so playback can be driven by broadcasts without binding to the
 * service.
 */
package os.sdk.luckscratchsdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

import os.sdk.luckscratchsdk.utils.LogUtil;

public class MusicService extends Service {
    public static final String TAG = "MusicService";
    /**
     * Static so the receiver and the static controls reach the player the service built; it is
     * null before onCreate and after stop or onDestroy.
     */
    public static MediaPlayer sMediaPlayer;

    /**
     * Command codes read from the "type" extra by MusicBroadcast; only PLAY, PAUSE and STOP have
     * any effect.
     */
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    public static final int STOP = 3;
    public static final int FORWARD = 4;
    public static final int BACKWARD = 5;

    /**
     * 绑定服务
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * 创建service时调用
     */
    @Override
    public void onCreate() {
        super.onCreate();

        sMediaPlayer = new MediaPlayer();

        AssetManager assetManager = getResources().getAssets();
        // openFd throws an IOException if the asset is missing or stored compressed. The catch
        // below leaves the player created but unprepared. The descriptor is closed either way.
        try (AssetFileDescriptor descriptor = assetManager.openFd("music_background.mp3")) {
            if (descriptor != null) {
                LogUtil.d(TAG, "getFileDescriptor: " + descriptor.getFileDescriptor());
                LogUtil.d(TAG, "getFileDescriptor: " + descriptor.getDeclaredLength());
                LogUtil.d(TAG, "getFileDescriptor: " + descriptor.getStartOffset());
                LogUtil.d(TAG, "getFileDescriptor: " + descriptor.getLength());
                LogUtil.d(TAG, "getFileDescriptor: " + descriptor.toString());
                // The offset and length limit the player to this asset's bytes inside the larger
                // file that the descriptor points into.
                sMediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                sMediaPlayer.setLooping(true);
                // prepare is synchronous and must finish before start; if it throws, start is
                // skipped and the player stays silent.
                sMediaPlayer.prepare();
                sMediaPlayer.start();
            } else {
                LogUtil.d(TAG, "getFileDescriptor: null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提供了 service退出时的调用方法
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sMediaPlayer != null) {
            sMediaPlayer.stop();
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }

    /**
     * Once stop or onDestroy has nulled the field, play does nothing until the service is created
     * again.
     */
    public static void play() {
        if (sMediaPlayer != null && !sMediaPlayer.isPlaying()) {
            sMediaPlayer.start();
        }
    }

    public static void pause() {
        if (sMediaPlayer != null && sMediaPlayer.isPlaying()) {
            sMediaPlayer.pause();
        }
    }

    /**
     * Unlike pause, this releases the player, so playback cannot resume through play until
     * onCreate runs again.
     */
    public static void stop() {
        if (sMediaPlayer != null) {
            sMediaPlayer.stop();
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }

    public static class MusicBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which falls to the default case and does nothing.
            int type = intent.getIntExtra("type", -1);
            LogUtil.d(TAG, "onReceive: " + type);
            switch (type) {
                case PLAY:
                    MusicService.play();
                    break;
                case PAUSE:
                    MusicService.pause();
                    break;
                case STOP:
                    MusicService.stop();
                    break;
                case FORWARD:
                    break;
                case BACKWARD:
                    break;
                default:
                    break;
            }
        }
    }


}
