/*
 * Plays a looping pen-writing sound while a stylus moves, and raises the system stream volume for
 * the length of a stroke. A caller gets the singleton and calls initPlayer once, which sets the
 * context, audio manager, SoundPool and Handler that the other methods use. After that it calls
 * changeActionDown or changeActionDownForMarkPen on touch down, changeActionMove for each move,
 * and changeActionUpOrCancel at the end. mathSpeed turns move events into a 0/1 speed. A nonzero
 * speed starts the looped stream, and a check posted 500 ms later stops it if no nonzero speed has
 * arrived since.
 */
package com.lenovo.api.stylusdraw.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import com.lenovo.api.stylusdraw.R;

public class PenSoundUtils {

    private static PenSoundUtils mPenSoundUtils;

    private Context mContext;
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    private static final int MAX_STREAMS = 100;// 设置同时播放多个效果
    /**
     * Volume that STREAM_SYSTEM is set to during a stroke. It starts at 8 and initPlayer replaces
     * it with the configured pen volume.
     */
    public int DEFAULT_STREAMS_SYSTEM = 8;
    /**
     * Set by the load-complete listener as soon as any sample finishes loading; the load status is
     * not checked.
     */
    private boolean loaded;
    /**
     * Volume to restore on pen up. Equal to DEFAULT_STREAMS_SYSTEM means there is nothing to
     * restore.
     */
    private int recordVolume = DEFAULT_STREAMS_SYSTEM;// 待还原音量
    private int soundIdPen;// 1X速度响应值
    private int soundIdMarkPen;// 1X速度响应值
    private int mStreamId1X;
    /**
     * Stops a second looped stream from being started, and makes stopSound do nothing when no
     * stream is playing.
     */
    private boolean isPlaying1X = false;
    private Handler handler;
    /**
     * Refreshed on every nonzero speed; the delayed check compares against it.
     */
    private long lastPlayTime;
    private boolean isMarkPen = false;

    private static final String PEN_WRITE_SOUND = "pen_set_write_sound_on";
    private static final String PEN_FREEWRITE = "pen_set_freewrite_on";

    private long newMoveTime = 0;
    private long downTime = 0;
    private int index = 0;
    private float oldRawX;
    private float oldRawY;

    private double moveNewDistance = 0;
    private double moveDistanceTmp = 0;
    private boolean isDown = false;
    private boolean isMoving = false;
    private boolean change ;

    public static PenSoundUtils getInstance() {
        if (mPenSoundUtils == null)
            mPenSoundUtils = new PenSoundUtils();
        return mPenSoundUtils;
    }

    private PenSoundUtils() {
    }

    public void initPlayer(Context context) {
        mContext = context;
        int defaultVolume = SystemProps.getPenVolume(mContext);
        DEFAULT_STREAMS_SYSTEM = defaultVolume;
        // Resets the pending restore, since the pen volume may have changed.
        if(recordVolume != defaultVolume){
            recordVolume = defaultVolume;
        }

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The legacy stream type STREAM_SYSTEM ties playback to the system stream volume that
        // setVolumeToDefault changes.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                .build();
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(audioAttributes).setMaxStreams(MAX_STREAMS);
        mSoundPool = builder.build();
        mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            loaded = true;
        });
        // load returns sample ids at once, but play only succeeds after loading, which is why
        // playSoundSpeed checks loaded.
        soundIdPen = mSoundPool.load(mContext, R.raw.pen_mono, 1);
        soundIdMarkPen = mSoundPool.load(mContext, R.raw.pen_sound, 1);
        // The no-argument Handler binds to the calling thread's Looper, so initPlayer must run on
        // a thread that has one.
        handler = new Handler();
    }

    /**
     * Speed 0 or −1 stops the sound. Example: nonzero calls at t = 0 and t = 300 ms post checks
     * for 500 and 800 ms. The check at 500 sees 200 ms since the last play and keeps the sound;
     * the check at 800 sees 500 ms and stops it.
     */
    public void playSoundSpeed(double speed) {
        if (speed != -1 && speed != 0) {
            if (loaded) {
                lastPlayTime = System.currentTimeMillis();
                if (!isPlaying1X) {//需要播放
                    if(isMarkPen){
                        // Loop −1 repeats the sample until it is stopped. The mark-pen flag picks
                        // which of the two samples plays.
                        mStreamId1X = mSoundPool.play(soundIdMarkPen, 1, 1, 1, -1, newSpeed);
                    }else{
                        mStreamId1X = mSoundPool.play(soundIdPen, 1, 1, 1, -1, newSpeed);
                    }
                    isPlaying1X = true;

                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long nowTime = System.currentTimeMillis();
                    if (isPlaying1X) {
                        if (nowTime - lastPlayTime >= 500) {
                            Log.d("volume", "playSoundSpeed");
                            stopSound();
                        }
                    }
                }
            }, 500);
        } else {
            stopSound();
        }
    }

    /**
     * Playback rate passed to play; 1.0 is normal speed.
     */
    float newSpeed = 1.0f;

    public void stopSound() {
        // The null check lets this run safely before initPlayer has created the pool.
        if (isPlaying1X && mSoundPool != null) {
            mSoundPool.stop(mStreamId1X);
            isPlaying1X = false;
        }
    }

    /**
     * Requires a stylus, the write-sound secure setting equal to "1", and that the app is not
     * being driven by a monkey test.
     */
    public boolean isPlayMyInputInk(int toolType) {
        return toolType == MotionEvent.TOOL_TYPE_STYLUS
                && writeSoundOn() && !ActivityManager.isUserAMonkey();

    }

    /**
     * Adds the SDK-ink flag and the free-write setting to the write-sound conditions.
     */
    public boolean isPlaySdkInputInk(int toolType, boolean isSdkInputInk) {
        return toolType == MotionEvent.TOOL_TYPE_STYLUS
                && writeSoundOn() && isSdkInputInk && getFreePenSecureSettings() && !ActivityManager.isUserAMonkey();
    }

    public boolean isPlaySdkEnt(int toolType, boolean isEnt, boolean isSdkInputInk) {
        return toolType == MotionEvent.TOOL_TYPE_STYLUS
                && writeSoundOn() && isEnt && isSdkInputInk && !ActivityManager.isUserAMonkey();
    }

    private boolean writeSoundOn() {
        String isStart = Settings.Secure.getString(mContext.getContentResolver(), PEN_WRITE_SOUND);
        // An unset setting reads as null and counts as off.
        return isStart != null ? isStart.equals("1") : false;
    }

    private boolean getFreePenSecureSettings() {
        try {
            String isStart = Settings.Secure.getString(mContext.getContentResolver(),
                    PEN_FREEWRITE);
            return "1".equals(isStart);
        } catch (SecurityException e) {
        }
        return false;
    }

    //Up Or  Action_Cancel
    public void changeActionUpOrCancel() {
        // Stops the sound, restores the volume, and resets index so the next move starts a fresh
        // mathSpeed baseline.
        stopSound();
        setVolumeToSystem();
        index = 0;
    }

    public void changeActionDown() {
        // isMarkPen is left as it is, so the sample chosen by the last changeActionDownForMarkPen
        // call is kept.
        setVolumeToDefault();
        isMoving = false;
        index = 0;
    }

    public void changeActionDownForMarkPen(boolean isPen) {
        isMarkPen = isPen;
        setVolumeToDefault();
        isMoving = false;
        index = 0;
    }

    //Move
    public void changeActionMove(MotionEvent event) {
        double speed = mathSpeed(event);
        playSoundSpeed(speed);
    }

    public void setVolumeToDefault() {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        // A muted stream (0) is never raised, and a stream already at the target needs no change
        // or restore.
        if (currentVolume == 0 || currentVolume == DEFAULT_STREAMS_SYSTEM) {
            return;
        }
        // Example: current 3, target 8 stores 3 and sets the stream to 8; setVolumeToSystem later
        // puts back 3.
        recordVolume = currentVolume;
        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                DEFAULT_STREAMS_SYSTEM, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        Log.d("VolumeToDefault", "DEFAULT_STREAMS_SYSTEM" + DEFAULT_STREAMS_SYSTEM);
    }

    public void setVolumeToSystem() {
        if(recordVolume!=DEFAULT_STREAMS_SYSTEM){
            mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                    recordVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            recordVolume = DEFAULT_STREAMS_SYSTEM;
        }
    }

    /**
     * Returns 0 or 1, not a real speed. The first call after a reset only stores the position and
     * time. Later calls measure the step from the previous event. Movement is gathered into
     * windows of about 100 ms, and at each window end the result is 1 if more than 8 px was
     * gathered. Inside a window, the last decision is repeated through isDown. Example: 20 ms
     * events of 3 px each gather 15 px, so the event that ends the window returns 1.
     */
    private double mathSpeed(MotionEvent event) {
        float speedTmp;
        if (index == 0) {
            oldRawX = event.getRawX();
            oldRawY = event.getRawY();
            downTime = System.currentTimeMillis();
            isDown = false;
            index++;
            return 0;
        }
        float newRawX = event.getRawX();
        float newRawY = event.getRawY();
        newMoveTime = System.currentTimeMillis();
        float moveDistanceXTmp = Math.abs(newRawX - oldRawX);
        float moveDistanceYTmp = Math.abs(newRawY - oldRawY);
        // Straight-line step length since the previous event, in raw screen pixels.
        moveNewDistance = Math.sqrt(Math.pow(moveDistanceXTmp, 2) + Math.pow(moveDistanceYTmp, 2));

        //refresh time and position
        oldRawY = newRawY;
        oldRawX = newRawX;

        if (newMoveTime - downTime > 100) {
            isMoving = true;
            isDown = true;
            // Tests the distance gathered before this event; the current step is not added, and
            // the gathered total is then cleared.
            if (moveDistanceTmp > 8) {
                speedTmp = 1;
                moveDistanceTmp = 0;
                downTime = newMoveTime;
                return speedTmp;
            } else {
                speedTmp = 0;
                moveDistanceTmp = 0;
                downTime = newMoveTime;
                isDown = false;
                return speedTmp;
            }
        } else if (!isMoving) {
            isMoving = true;
            isDown = true;
            if (moveDistanceTmp > 8) {
                speedTmp = 1;
                moveDistanceTmp = 0;
                downTime = newMoveTime;
                return speedTmp;
            } else {
                speedTmp = 0;
                moveDistanceTmp = 0;
                downTime = newMoveTime;
                isDown = false;
                return speedTmp;
            }
        } else {
            // Within a window, steps are gathered for the next decision.
            moveDistanceTmp += moveNewDistance;
            if (isDown) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    /**
     * A flag that is only stored here and read back by isProductModeChangedStatus.
     */
    public void setProductModeChangedStatus(boolean status){
        this.change = status;
    }

    public boolean isProductModeChangedStatus(){
        return change;
    }

}
