/*
 * Copies a video stream into the activity's temp file in 32 KiB chunks and starts the shared video
 * player on that file once a first portion is written. It keeps copying the rest while the player
 * prepares. It reads currentVideoInfo, surface, volume and videoType from the activity, and bumps
 * videoPlayer.asyncCount, which VideoPreparedListener checks. An interrupt stops the copy at the
 * next check, and the temp file is closed on every exit.
 */
package com.fenlebex.reallocker;

import android.media.AudioManager;
import android.os.Process;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.RandomAccessFile;

/**
 * <p>Encrypt video play worker</p>
 * Copies the video stream into a temp file and starts playback
 * once the first chunk is buffered.
 *
 */
class VideoDecryptWorker implements Runnable {
    final LockScreenAppActivity activity;
    private final BufferedInputStream stream;

    VideoDecryptWorker(LockScreenAppActivity activity, BufferedInputStream stream) {
        this.activity = activity;
        this.stream = stream;
    }

    @Override
    public void run() {
        Process.setThreadPriority(1);
        if (LockScreenAppActivity.logEnabled)
            Log.d("VLock Activity", "encryptVideoPlayWorker start");

        RandomAccessFile tempFile = null;
        int readSize = 0;
        byte[] bData = null;
        int bufferdSize = 0;

        try {
            // Mode "rws" writes both content and metadata to the device synchronously on each
            // write.
            tempFile = new RandomAccessFile(activity.tempVideoFile.getAbsolutePath(), "rws");
            // Sizing the file to the full video length up front lets the player be given the
            // complete length before all the bytes have arrived.
            tempFile.setLength(activity.currentVideoInfo.size);
            tempFile.seek(0);
            readSize = 32768;//32K
            bData = new byte[readSize];
            FileDescriptor fdRead = null;

            fdRead = tempFile.getFD();//ファイルディスクリプタを開く。
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            int bytesRead = 0;
            do {
                bytesRead = stream.read(bData);
                if (bytesRead <= 0)
                    break;
                tempFile.seek(bufferdSize);
                tempFile.write(bData, 0, bytesRead);
                tempFile.getFD().sync();
                bufferdSize += bytesRead;
                // The first phase ends just past 128 KiB or at end of stream. With full 32768-byte
                // reads, four reads make exactly 131072, which is not greater, so the fifth read
                // brings 163840 and stops the loop.
                if (bufferdSize > 32768 * 4)
                    break;
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            } while (true);

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // If a video is already playing, copying stops here and the file is left only partly
            // filled.
            if (activity.videoPlayer.isPlaying()) {
                return;
            }
            activity.videoPlayer.setDataSource(fdRead, 0, activity.currentVideoInfo.size);
            activity.videoPlayer.setSurface(activity.surface);
            activity.videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            activity.videoPlayer.setVolume(activity.volume, activity.volume);
            if (activity.videoType == 0) {
                activity.videoPlayer.setLooping(true);//無限ループ
            } else {
                activity.videoPlayer.setLooping(false);
            }
            // Counted before prepareAsync so that VideoPreparedListener can tell this preparation
            // apart from earlier ones still pending.
            activity.videoPlayer.asyncCount++;
            activity.videoPlayer.prepareAsync();

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // keep copying the rest while the player prepares
            do {
                // Continues at the offset where the first phase stopped, filling the rest while
                // the player prepares.
                bytesRead = stream.read(bData);
                if (bytesRead <= 0)
                    break;
                tempFile.seek(bufferdSize);
                tempFile.write(bData, 0, bytesRead);
                tempFile.getFD().sync();
                bufferdSize += bytesRead;
                if (LockScreenAppActivity.logEnabled)
                    Log.d("VLock Activity", "encryptVideoPlayWorker bufferdSize=" + bufferdSize);

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            } while (true);
        } catch (Exception e) {
            if (LockScreenAppActivity.logEnabled)
                e.printStackTrace();
        } finally {
            try {
                if (tempFile != null) {
                    tempFile.close();
                }
            } catch (Exception e1) {
                if (LockScreenAppActivity.logEnabled)
                    e1.printStackTrace();
            }
        }

    }

}
