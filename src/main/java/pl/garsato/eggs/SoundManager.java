/*
 * Preloads four sound samples into a SoundPool and plays them by the integer constants declared
 * here. Playback volume follows the current music stream volume, scaled to the 0–1 range SoundPool
 * expects.
 */
package pl.garsato.eggs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
	public static final int EGG_CATCH = 0;
	public static final int EGG_FALL = 1;
	public static final int EGG_MOVE = 2;
	public static final int GAME_OVER = 9;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private HashMap<Integer, Integer> mSoundPoolMap;

    public SoundManager(Context context)   {
        // Up to four samples can play at once on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        // Maps each constant to the sample ID that load returns.
        mSoundPoolMap.put(EGG_CATCH, mSoundPool.load(context, R.raw.catch_sound,1));
        mSoundPoolMap.put(EGG_FALL, mSoundPool.load(context, R.raw.egg_break_sound,1));
        mSoundPoolMap.put(EGG_MOVE, mSoundPool.load(context, R.raw.move_sound,1));
        mSoundPoolMap.put(GAME_OVER, mSoundPool.load(context, R.raw.gameover_sound,1));
    }


    public void playSound(int index) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume 7 of a maximum 15 gives about 0.47 for both channels.
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // index must be one of the four constants. For any other value get returns null, which
        // fails on unboxing.
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);    
    }
}
