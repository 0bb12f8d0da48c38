package com.jh.mvp.play;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.jh.mvp.common.utils.FileServicerType;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.play.player.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test support for the player: Robolectric's MediaPlayer stands in for the audio device, and
 * MediaPlayerService runs as Android would run it for the app's startService/stopService calls.
 * The media each data source names is fetched from the stand-in server (or read from the
 * device's file): a WAV file plays for as long as its header says; other data, or an address
 * the server does not serve, fails as a device would (an I/O error once playback starts).
 */
public final class PlayerHost {
    /**
     * Static, so it outlives a test. install clears it for the next one.
     */
    private static ServiceController<MediaPlayerService> service;
    /**
     * Grows with every command and is never reset, so each start gets a new id, as on Android.
     */
    private static int startId;
    public static MediaPlayer lastPlayer;

    private PlayerHost() {
    }

    /**
     * Registers with Robolectric's MediaPlayer the address at which the app streams each named
     * audio file (as PlayController builds it), with the media that the server serves there; a
     * name that is a path on the device is registered with the file found there.
     */
    public static void install(String... mediaNames) {
        service = null;
        lastPlayer = null;
        // lastPlayer is always the most recently created MediaPlayer.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
        for (String name : mediaNames) {
            // A name starting with "/" is a device path and is used as it stands.
            String address = name.startsWith("/") ? name : UrlHelpers.getOriginalFileUrl(name, FileServicerType.audio);
            // The media is read now, over HTTP, so the server must already be up.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), mediaInfo(read(address)));
        }
    }

    /** The named audio files cannot be streamed: the device reports an I/O error once they start. */
    public static void failing(String... mediaNames) {
        for (String name : mediaNames) {
            String address = UrlHelpers.getOriginalFileUrl(name, FileServicerType.audio);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), mediaInfo(null));
        }
    }

    /** The network is down: every address that is not registered fails once it starts playing. */
    public static void networkDown() {
        // The provider is asked only for data sources that are not registered.
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(null));
    }

    /** The story that follows the named one in the play list, round from its end to its start. */
    public static String after(String name, int steps) {
        java.util.List<com.jh.mvp.play.player.PlayControllerDTO> list =
                com.jh.mvp.play.player.PlayController.getInstance().getCurrentPlayList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) {
                // The double modulo keeps negative steps in range: with 5 stories, index 0 and
                // steps -1 give (-1 % 5 + 5) % 5 = 4, the last one.
                return list.get(((i + steps) % list.size() + list.size()) % list.size()).getName();
            }
        }
        throw new AssertionError(name + " is not in the play list");
    }

    /** The bytes at the address (a path on the device or the server's answer), null when there are none. */
    private static byte[] read(String address) {
        try {
            if (address.startsWith("/")) {
                java.io.File file = new java.io.File(address);
                // A missing file gives null, which plays as failing media.
                return file.exists() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A WAV file plays as long as its header says and is reported buffered whole once it plays
     * (a file this small is); anything else fails with an I/O error once playback starts.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(byte[] data) {
        // Only the "RIFF" tag and the 44-byte length of a plain header are checked.
        if (data == null || data.length < 44 || !new String(data, 0, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("RIFF")) {
            // Lasts 1000 ms after 10 ms of preparing. The I/O error comes 1 ms into playback.
            ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(1000, 10);
            failing.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return failing;
        }
        ByteBuffer wav = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The byte rate is at offset 28 and the data size at 40. This holds only when the data
        // chunk follows the fmt chunk directly.
        int byteRate = wav.getInt(28);
        int dataBytes = wav.getInt(40);
        // Duration in ms = data bytes * 1000 / byte rate. Example: 32000 bytes at 16000 bytes/s
        // give 2000 ms. The long keeps the product from overflowing; a byte rate of 0 throws.
        // Preparing takes 50 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (dataBytes * 1000L / byteRate), 50);
        info.scheduleEventAtOffset(1, (player, shadow) -> {
            MediaPlayer.OnBufferingUpdateListener listener =
                    ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
            if (listener != null) {
                listener.onBufferingUpdate(player, 100);
            }
        });
        return info;
    }

    public static MediaPlayerService service() {
        return service == null ? null : service.get();
    }

    /** Hands the intents that the app sent to MediaPlayerService to the service, as Android does. */
    static void pump() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            // Intents for other services are taken off the queue and dropped.
            if (!MediaPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                // Only the first start creates the service. Later starts reuse it until it stops,
                // as on Android.
                service = Robolectric.buildService(MediaPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            ShadowService shadow = Shadow.extract(service.get());
            // A service that called stopSelf during the command is destroyed at once.
            if (shadow.isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
        while ((intent = app.getNextStoppedService()) != null) {
            if (service != null && MediaPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                service.destroy();
                service = null;
            }
        }
    }

    /**
     * Runs what is due on the main looper and hands the service its intents, the clock standing
     * still, until the condition holds (background requests go on in real time).
     */
    public static void until(Callable<Boolean> condition) {
        // A limit of 15 s of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            step();
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(10);
                step();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due and lets background work go on for the real time given, the clock standing still. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        step();
        // Even with 0 ms, one step runs.
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            step();
        }
    }

    /** Moves the clock on by the time given (playback goes on with it), in small steps. */
    public static void advance(long millis) {
        step();
        // In 10 ms steps, rounded up: advance(15) moves the clock 20 ms, and advance(0) only runs
        // what is due.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pump();
        }
        step();
    }

    private static void step() {
        // Three rounds, because a service command can post new looper work, and looper work can
        // start the service again. idle runs only what is due now.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pump();
        }
    }
}
