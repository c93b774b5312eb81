/*
 * Application subclass that, once created, publishes itself and its context through static fields.
 * It keeps a list of activities that callers register and remove, and loads five sound effects
 * into a shared SoundPool so any code can play them by a small integer key.
 */
package com.aldeza.lyhfpv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class lxApplication extends Application {

    public ArrayList<Activity> activities = new ArrayList<Activity>();
    public static lxApplication instance ;
    public static Context appContext = null;
    
    /**
     * Maps keys 1 to 5 to the sample ids that SoundPool.load returned, in the order loadSounds
     * adds them.
     */
    public static HashMap<Integer, Integer> soundIds = new HashMap<>();
    public static SoundPool soundPool = null;

    public static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    public static SimpleDateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static String currentPath = null, currentName=null;
    public static String logFilePath = null;

    public lxApplication(){
    }

    public static lxApplication getInstance(){
        return instance ;
    }

    public void addActivity(Activity activity){
        activities.add(activity);
    }

    public void removeActivity(Activity activity){
        if(null !=activity){
            activities.remove(activity);
        }
    }

    /**
     * Up to four sounds can play at once on the music stream. SoundPool loads samples
     * asynchronously, so a sound requested right after start-up may not be ready yet.
     */
    public void loadSounds(){
        SoundPool.Builder poolBuilder = new SoundPool.Builder();

        poolBuilder.setMaxStreams(4);
        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
        attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        poolBuilder.setAudioAttributes(attributesBuilder.build());

        soundPool = poolBuilder.build();

        soundIds.clear();

        soundIds.put(1, soundPool.load(this, R.raw.takephoto, 1));
        soundIds.put(2, soundPool.load(this, R.raw.button, 1));
        soundIds.put(3, soundPool.load(this, R.raw.btn_middle, 1));
        soundIds.put(4, soundPool.load(this, R.raw.recode_start, 1));
        soundIds.put(5, soundPool.load(this, R.raw.recode_stop, 1));
    }

    /**
     * Plays at full volume on both channels with priority 0 and normal rate. pLoop is passed to
     * SoundPool, where 0 plays once. A key that is not in soundIds unboxes null and throws.
     */
    public static int playSound(int id,int pLoop){
        return soundPool.play(soundIds.get(id), 1, 1, 0, pLoop, 1);
    }

    public static Context getAppContext(){
        return appContext;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // The statics are set before loadSounds, which takes this as its Context.
        instance = this;
        appContext = this;

        this.loadSounds();
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
    }
}
