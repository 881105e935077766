/*
 * Plays the game's short sound effects through one shared SoundPool and loops background music
 * through a MediaPlayer. getInstance builds the single instance on its first call, which loads all
 * effects and stores their pool ids in static fields; every call also rereads whether the ringer
 * is silent. playSound takes one of those ids and respects both the sound preference and that
 * flag. initBackgroundMusic must run before resumeBackgroundMusic or pauseBackgroundMusic do
 * anything, since both skip a null player.
 */
package utility;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.dorlario.canasta.R;

public class SoundManager {
    private final SoundPool soundPool;
    public static int cardThrowSoundId, magicBoxSoundId, coinSoundId, winnerSoundId, popupOpenSoundId, levelUpSoundId, levelUpThrowSoundId, buttonClickSoundId, gameWinnerSoundId, spinnerSoundId;
    /**
     * Refreshed on each getInstance call, so a ringer change is only seen after the next call.
     */
    private static boolean isSilentMode;
    private static SoundManager instance;

    private MediaPlayer backgroundPlayer;

    private SoundManager(Context context) {
        // API 21 and up tag the pool as game sonification, while older versions use the deprecated
        // constructor on the music stream. Both allow ten overlapping streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(10)
                    .build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
        // load is asynchronous, so an id played before its sample finishes loading produces no
        // sound.
        cardThrowSoundId = soundPool.load(context, R.raw.sound_cardthrow, 1);
        magicBoxSoundId = soundPool.load(context, R.raw.souond_magicboxfull, 1);
        coinSoundId = soundPool.load(context, R.raw.sound_coincollection, 1);
        winnerSoundId = soundPool.load(context, R.raw.sound_winnerhand, 1);
        buttonClickSoundId = soundPool.load(context, R.raw.sound_buttonclick, 1);
        popupOpenSoundId = soundPool.load(context, R.raw.sound_popup_open, 1);
        levelUpSoundId = soundPool.load(context, R.raw.sound_level_up, 1);
        levelUpThrowSoundId = soundPool.load(context, R.raw.sound_level_up_throw, 1);
        gameWinnerSoundId = soundPool.load(context, R.raw.sound_gamewinner, 1);
        spinnerSoundId = soundPool.load(context, R.raw.sound_spiner, 1);
    }

    /**
     * The context from the first call builds the instance; later contexts only feed the ringer
     * check.
     */
    public static SoundManager getInstance(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        isSilentMode = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public void initBackgroundMusic(Context context) {
        backgroundPlayer = MediaPlayer.create(context, R.raw.sound_bkgmusic);
        backgroundPlayer.setVolume(1, 1);
        backgroundPlayer.setLooping(true);
    }

    public void pauseBackgroundMusic() {
        try {
            if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
                backgroundPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playSound(int soundType) {
        try {
            // Plays only when GamePreferences.isSound() is true and the ringer was not
            // silent at the last getInstance.
            if (GamePreferences.isSound() && !isSilentMode) {
                // Plays at full volume on both channels, with priority 1, no looping and normal
                // speed.
                soundPool.play(soundType, 1, 1, 1, 0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeBackgroundMusic() {
        try {
            // Starts only when GamePreferences.isWinSound() is true.
            if (backgroundPlayer != null && GamePreferences.isWinSound() && !backgroundPlayer.isPlaying()) {
                backgroundPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
