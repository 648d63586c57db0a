/*
 * Plays a spoken warning for an alarm type. The constructor starts loading one sample per alarm
 * type into a SoundPool and records each returned sample id in a map. Loading finishes
 * asynchronously, and the completion listener adds finished ids to the loaded set. play looks up
 * the id for the type, skips it until it is loaded, and scales playback to the current media
 * volume. release frees the pool once the player is no longer needed.
 */
package ro.rallenia.radar.android.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.rallenia.radar.android.R;
import ro.rallenia.radar.android.util.Logger;
import ro.rallenia.radar.android.view.MainActivity;
import ro.rallenia.radar.common.data.AlarmType;

public class SoundPlayer {

    private static final Logger logger = Logger.getLogger(SoundPlayer.class);

    private SoundPool soundPool;
    /**
     * Ids of samples whose loading has completed; the load listener writes them and play reads
     * them.
     */
    Set<Integer> loaded = new HashSet<Integer>();

    private MainActivity activity;

    private Map<AlarmType, Integer> alarmsSounds;

    public SoundPlayer(final MainActivity activity) {
        this.activity = activity;
        // Makes the hardware volume keys adjust the media stream, the same stream the pool plays
        // on, while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Up to 10 samples can sound at once, all on the media stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool
                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    public void onLoadComplete(SoundPool soundPool,
                            int sampleId, int status) {
                        // play checks that the sample of its alarm type is among these.
                        loaded.add(sampleId);
                    }
                });
        alarmsSounds = new HashMap<AlarmType, Integer>();
        alarmsSounds.put(AlarmType.ACCIDENT,
                        soundPool.load(activity, R.raw.attention_to_accidents, 1));
        alarmsSounds.put(AlarmType.CAMERA,
                        soundPool.load(activity, R.raw.attention_to_speed_cameras, 1));
        alarmsSounds.put(AlarmType.CONSTRUCTION, soundPool.load(activity,
                        R.raw.attention_to_construction_area, 1));
        alarmsSounds.put(AlarmType.POLICE, soundPool.load(activity, R.raw.attention_to_police, 1));
        alarmsSounds.put(AlarmType.POLICE_RADAR, soundPool.load(activity, R.raw.attention_to_radar, 1));
    }

    public void play(AlarmType alarmType) {
        AudioManager mgrAudio = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = mgrAudio
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = mgrAudio
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Playback follows the user's media volume as a fraction of its maximum, so a volume of 7
        // out of 15 gives about 0.47 for both channels.
        float volume = actualVolume / maxVolume;
        // Before the load of this alarm type's sample completes, the call does nothing.
        if (loaded.contains(alarmsSounds.get(alarmType))) {
            // The arguments are priority 1, no loop, and normal rate.
            soundPool.play(alarmsSounds.get(alarmType), volume, volume, 1,
                    0, 1f);
            logger.debug("Play sound");
        }
    }

    /**
     * Frees the SoundPool and its samples; called when the activity is destroyed.
     */
    public void release() {
        soundPool.release();
    }

}
