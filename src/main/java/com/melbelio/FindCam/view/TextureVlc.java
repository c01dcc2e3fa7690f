/*
 * Wraps a MediaPlayer inside a TextureView. playUrl() creates the player and prepares it in the
 * background, the prepared callback starts playback, and the surface callbacks attach or detach
 * the player's output as the view's texture comes and goes. The prepared flag guards every call
 * that needs a prepared player, and each real play, pause or end is reported once to the listener.
 */
package com.melbelio.FindCam.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Video view of the player screens: plays a recording through MediaPlayer. Playback starts as soon
 * as the player is prepared; the picture is drawn once the texture's surface becomes available.
 */
public class TextureVlc extends TextureView implements TextureView.SurfaceTextureListener {

    public enum PlayState { STOP, PLAYING, PAUSE }

    public interface PlayEventListener {
        void onPlayStateChanged(PlayState playState);
    }

    private MediaPlayer player;
    private boolean prepared;
    private PlayEventListener playEvent;

    public TextureVlc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself so that the texture callbacks below reach this view.
        setSurfaceTextureListener(this);
    }

    public void setPlayEvent(PlayEventListener listener) {
        playEvent = listener;
    }

    /** Plays a file path or file:// url. */
    public void playUrl(String url) {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Nothing is playing yet, so togglePlay starts the player and reports PLAYING.
                togglePlay();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                changeState(PlayState.STOP);
            }
        });
        try {
            // Only IOException is caught here, and the method then returns before prepareAsync, so
            // no prepared callback follows.
            player.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // When the texture is not ready yet, onSurfaceTextureAvailable attaches it later.
        if (isAvailable()) {
            player.setSurface(new Surface(getSurfaceTexture()));
        }
        player.prepareAsync();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Play position in ms. */
    public long getTime() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Length of the recording in ms. */
    public long getLength() {
        return prepared ? player.getDuration() : 0;
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            changeState(PlayState.PAUSE);
        }
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else if (prepared) {
            // Also reached after completion, where MediaPlayer starts again from the beginning.
            player.start();
            changeState(PlayState.PLAYING);
        }
    }

    public void seekBy(long ms) {
        // Adds to the current position: at 5000 ms, seekBy(-2000) seeks to 3000. Before
        // preparation nothing happens.
        setTime(getTime() + ms);
    }

    public void setTime(long ms) {
        if (prepared) {
            // The int cast holds positions of up to about 24 days in ms.
            player.seekTo((int) ms);
        }
    }

    private void changeState(PlayState state) {
        if (playEvent != null) {
            playEvent.onPlayStateChanged(state);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            // Detaches the player before returning true, which lets the view release the texture
            // itself.
            player.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
