/*
 * Adapts one ExoPlayer to the JZMediaInterface contract. The interface methods (start, pause,
 * seek, volume, speed, surface) are forwarded to the player, and Player.Listener callbacks are
 * turned into Jzvd's MediaPlayer-style calls. No player exists until a surface texture arrives:
 * onSurfaceTextureAvailable saves it in SAVED_SURFACE and calls prepare(), which posts the
 * player's construction to the main looper. Http URLs read through a SimpleCache held in static
 * fields that all instances share. release() stops the buffer ticker, frees the player and clears
 * SAVED_SURFACE, so the next texture starts a fresh prepare.
 */
package com.cy.browser.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

/**
 * Media engine of the video players on ExoPlayer. The player lives on the main thread (ExoPlayer
 * does the decoding on its own threads) and reports to the Jzvd it belongs to: prepared, first
 * frame, buffering, size, cache progress, seek done, completion and errors. Streamed (http) video
 * is kept in the video cache folder the browser names with setCachePathProvider.
 */
public class JZMediaExo extends JZMediaInterface implements Player.Listener {
    /** Names the video cache folder. */
    public interface CachePathProvider {
        String getPath();
    }

    /**
     * While this is unset, getCache returns null and streams play uncached.
     */
    private static CachePathProvider cachePathProvider;
    private static SimpleCache cache;
    /**
     * This records which folder the shared cache was opened on. Only the synchronized getCache
     * reads or changes it.
     */
    private static String cacheDir;

    private ExoPlayer exoPlayer;
    private boolean prepared;
    private Runnable bufferTicker;

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    public static void setCachePathProvider(CachePathProvider provider) {
        cachePathProvider = provider;
    }

    /** The cache in the folder now named; made again when the folder changed or was removed. */
    private static synchronized SimpleCache getCache(Context context) {
        if (cachePathProvider == null) {
            return null;
        }
        String path = cachePathProvider.getPath();
        // The open cache is reused only while the provider names the same folder and that folder
        // still exists. If the provider moves from folder A to folder B, A's cache is released and
        // a new one opens on B.
        if (cache != null && path.equals(cacheDir) && new File(path).exists()) {
            return cache;
        }
        if (cache != null) {
            // The old SimpleCache is released before a new one is opened, because ExoPlayer allows
            // only one SimpleCache per folder at a time.
            cache.release();
        }
        cacheDir = path;
        // The evictor caps the folder at 512 MiB (536,870,912 bytes) and drops the least recently
        // used data beyond that.
        cache = new SimpleCache(new File(path), new LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024),
                new StandaloneDatabaseProvider(context));
        return cache;
    }

    @Override
    public void prepare() {
        Context context = jzvd.getContext();
        // handler and mMediaHandler are inherited fields. Pointing them at the main looper means
        // the player is built and driven on the main thread.
        handler = new Handler(Looper.getMainLooper());
        mMediaHandler = handler;
        handler.post(() -> {
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true);
            if (jzvd.jzDataSource.headerMap != null) {
                // The data source's headers are sent with every http request.
                httpFactory.setDefaultRequestProperties(jzvd.jzDataSource.headerMap);
            }
            String url = jzvd.jzDataSource.getCurrentUrl().toString();
            // DefaultDataSource also handles file and content URIs and routes only network URIs
            // through httpFactory.
            DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpFactory);
            // The "http" prefix also matches "https". Any other scheme skips the cache.
            SimpleCache videoCache = url.startsWith("http") ? getCache(context) : null;
            if (videoCache != null) {
                dataSourceFactory = new CacheDataSource.Factory()
                        .setCache(videoCache)
                        .setUpstreamDataSourceFactory(dataSourceFactory)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            }
            exoPlayer = new ExoPlayer.Builder(context)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                    .build();
            exoPlayer.addListener(this);
            // This lets the first STATE_READY for this media report onPrepared rather than
            // buffering end.
            prepared = false;
            exoPlayer.setMediaItem(MediaItem.fromUri(url));
            exoPlayer.setRepeatMode(jzvd.jzDataSource.looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            // Attaches the texture saved by onSurfaceTextureAvailable. Without it the player would
            // have no video output.
            if (SAVED_SURFACE != null) {
                exoPlayer.setVideoSurface(new Surface(SAVED_SURFACE));
            }
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.prepare();
            // Reports the buffered percentage every 300 ms. The ticker stops rescheduling once
            // exoPlayer is null, and release() also removes it.
            bufferTicker = new Runnable() {
                @Override
                public void run() {
                    if (exoPlayer != null) {
                        jzvd.setBufferProgress(exoPlayer.getBufferedPercentage());
                        handler.postDelayed(this, 300L);
                    }
                }
            };
            handler.post(bufferTicker);
        });
    }

    @Override
    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        // This reflects playWhenReady, so it stays true while the player is buffering.
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @Override
    public void seekTo(long time) {
        // A seek to the position the player already reports is skipped.
        if (exoPlayer != null && time != exoPlayer.getCurrentPosition()) {
            exoPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        if (handler != null && bufferTicker != null) {
            handler.removeCallbacks(bufferTicker);
        }
        if (exoPlayer != null) {
            // The listener is removed first so that no callbacks reach jzvd while the player is
            // released.
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }
        // With the saved texture cleared, the next onSurfaceTextureAvailable prepares a new
        // player.
        SAVED_SURFACE = null;
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public long getDuration() {
        if (exoPlayer == null) {
            return 0L;
        }
        long duration = exoPlayer.getDuration();
        // ExoPlayer returns TIME_UNSET until the duration is known, and this maps it to 0.
        return duration == C.TIME_UNSET ? 0L : duration;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (exoPlayer != null) {
            // ExoPlayer has a single volume, so the two channel volumes are averaged: left 1.0 and
            // right 0.5 give 0.75.
            exoPlayer.setVolume((leftVolume + rightVolume) / 2f);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (exoPlayer != null) {
            exoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (exoPlayer != null) {
            exoPlayer.setVideoSurface(surface);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The first READY is reported as prepared and later ones as buffering end. BUFFERING
        // before that first READY is not reported, because the initial load counts as preparing.
        if (playbackState == Player.STATE_READY) {
            if (!prepared) {
                prepared = true;
                jzvd.onPrepared();
            } else {
                jzvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            if (prepared) {
                jzvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            }
        } else if (playbackState == Player.STATE_ENDED) {
            jzvd.onCompletion();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        jzvd.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Width is scaled by the pixel aspect ratio. A 720 x 576 frame with ratio 1.422 is
        // reported as 1023 x 576, since the cast drops the fraction of 1023.84.
        jzvd.onVideoSizeChanged((int) (videoSize.width * videoSize.pixelWidthHeightRatio), videoSize.height);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only discontinuities caused by seeks report seek completion.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            jzvd.onSeekComplete();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // The first argument is always 1000 and the second is the PlaybackException error code.
        jzvd.onError(1000, error.errorCode);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture starts playback. A later texture view is given the saved texture back,
        // so the running player keeps drawing into it and no new player is prepared.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false keeps TextureView from releasing the texture, so SAVED_SURFACE stays
        // usable.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
