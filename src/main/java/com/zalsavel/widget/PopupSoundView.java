/*
 * Popup that loads a sound from a URL on a background thread, then offers play and stop buttons
 * and shows elapsed and total time as mm:ss/mm:ss. loadId is a generation counter that each
 * showSound and each close increments. A load whose id no longer matches when it arrives releases
 * its player instead of installing it. While playing, a ProgressThread polls the player position
 * every 200 ms and posts label updates to the main Handler. stop pauses, play resumes, and close
 * stops the poller before releasing the player and hiding the popup.
 */
package com.zalsavel.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsavel.pochi.AppDefs;
import com.zalsavel.pochi.R;
import com.zalsavel.util.Log;
import com.zalsavel.util.UrlUtils;

public class PopupSoundView extends PopupView {
    static final String TAG = "PopupSoundView";
    private TextView timeLabel;
    private TextView titleLabel;
    private ProgressBar loadingIndicator;
    private Button playButton;
    private Button stopButton;
    private MediaPlayer mediaPlayer = null;
    private int duration = 0;
    private int playingTime = 0;
    private Handler handler = new Handler();
    private ProgressThread progressThread = null;
    private int loadId;

    @Override
    protected void onDetachedFromWindow() {
        close();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == GONE || visibility == INVISIBLE) {
            // Pausing when the window goes GONE or INVISIBLE keeps the position, so play continues
            // from there.
            stop();
        }
    }

    public PopupSoundView(Context context) {
        super(context);
    }

    void play() {
         Log.v(TAG, "play");

         stopButton.setVisibility(VISIBLE);
         playButton.setVisibility(INVISIBLE);
         // Until loading finishes mediaPlayer is null, so only the buttons swap; nothing plays and
         // no poller starts.
         if(mediaPlayer != null) {
             mediaPlayer.start();
             startProgressThread();
         }
    }

    void stop() {
        Log.v(TAG, "stop");
        playButton.setVisibility(VISIBLE);
        stopButton.setVisibility(INVISIBLE);
        if(mediaPlayer != null) {
            mediaPlayer.pause();
            stopProgressThread();
        }
    }

    void close() {
        Log.v(TAG, "close");
        // Incrementing loadId first makes any load still in flight release its player when it
        // arrives instead of showing it.
        loadId++;
        if(mediaPlayer != null) {
            // requestStop shares the lock held around the position read, so once it returns the
            // poller makes no further getCurrentPosition call on the player released below.
            stopProgressThread();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        hide();
    }

    @Override
    void setup() {
        // xmlからViewを作成して自分のViewに追加
        View v = activity.getLayoutInflater().inflate(R.layout.popup_sound, null);
        addView(v);
        // 閉じるボタンを設定
        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        playButton = (Button) findViewById(R.id.play_button);
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                play();
            }
        });

        stopButton = (Button) findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stop();
            }
        });
        titleLabel = (TextView) findViewById(R.id.title);
        timeLabel = (TextView) findViewById(R.id.time);

        loadingIndicator = (ProgressBar) findViewById(R.id.loading);
    }

    @Override
    void layout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void showSound(String soundUrl, String title, String artworkUrl) {
        showSound(soundUrl, title, artworkUrl, false);
    }

    public void showSound(final String soundUrl, final String title, final String artworkUrl, final boolean immediately) {
        Log.v(TAG, "showSound:" + this);

        // A null title leaves the label as an earlier call left it.
        if(title != null) {
            titleLabel.setVisibility(VISIBLE);
            titleLabel.setText(title);
        }
        playButton.setVisibility(INVISIBLE);
        stopButton.setVisibility(INVISIBLE);
        loadingIndicator.setVisibility(VISIBLE);

        vibrate();
        show();

        // サウンド読み込み
        final String sound = UrlUtils.normalizeUrl(soundUrl, AppDefs.kCMSUrl);
        // Example: two quick calls take ids 1 and 2; if the first load arrives after the second
        // call, its id 1 no longer equals loadId 2, so its player is released.
        final int id = ++loadId;
        (new Thread(new Runnable() {

            @Override
            public void run() {
                // MediaPlayer.create prepares the player synchronously and returns null on
                // failure, which is why it runs off the main thread and the null case is carried
                // through to the main-thread step.
                final MediaPlayer player = MediaPlayer.create(activity.getApplicationContext(), Uri.parse(sound));
                if(player != null) {
                    player.seekTo(0);
                    playingTime = 0;
                    duration = player.getDuration();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playButton.setVisibility(VISIBLE);
                            stopButton.setVisibility(INVISIBLE);
                            mp.seekTo(0);
                            stopProgressThread();
                            // playingTime is set to duration so the label shows the full length
                            // after the end, even though the player was rewound to 0.
                            playingTime = duration;
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    updateTimeLabel();
                                }
                            });
                        }
                    });
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(id != loadId) {
                            if(player != null) {
                                player.release();
                            }
                            return;
                        }
                        mediaPlayer = player;
                        updateTimeLabel();
                        loadingIndicator.setVisibility(INVISIBLE);
                        // With immediately set, playback starts as soon as the player is
                        // installed; otherwise the play button waits for the user.
                        if(!immediately) {
                            playButton.setVisibility(VISIBLE);
                        } else {
                            stopButton.setVisibility(VISIBLE);
                            if(mediaPlayer != null) {
                                mediaPlayer.start();
                                startProgressThread();
                            }
                        }
                    }
                });
            }
        })).start();

    }

    void updateTimeLabel() {
        // Times are in milliseconds; example 75500 gives 75500/1000/60 = 1 and 75500 % 60000 /
        // 1000 = 15, so 01:15; minutes above 99 print with more digits.
        timeLabel.setText(String.format("%02d:%02d/%02d:%02d",
                playingTime / 1000 / 60, playingTime % (1000 * 60) / 1000, duration / 1000 / 60, duration % (1000 * 60) / 1000));
    }

    private void startProgressThread() {
        // At most one poller runs; play while one exists reuses it.
        if(progressThread == null) {
            progressThread = new ProgressThread();
            progressThread.start();
        }
    }

    private void stopProgressThread() {
        if(progressThread != null) {
            progressThread.requestStop();
            // Dropping the reference lets a later play start a fresh thread while the old one
            // exits at its next check of the flag.
            progressThread = null;
        }
    }

    class ProgressThread extends Thread {
        private volatile boolean stop = false;

        @Override
        public void run() {
            while(!stop) {
                // The flag is checked again under the lock shared with requestStop, so the read
                // below never happens after requestStop has returned.
                synchronized(this) {
                    if(stop) {
                        break;
                    }
                    playingTime = mediaPlayer.getCurrentPosition();
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateTimeLabel();
                    }
                });

                // An interrupt only cuts the sleep short; the loop still ends only through the
                // stop flag.
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public synchronized void requestStop() {
            stop = true;
        }
    }
}
