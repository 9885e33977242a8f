/*
 * Builds the single BoxStore named "Notes" that activities fetch through getBoxStore, and records
 * in the "p" preferences whether the process is in the foreground. It registers itself with the
 * process lifecycle, so the resume and pause handlers write "Open" or "Close" under
 * "CurrentState".
 */
package com.TelleTor;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.TelleTor.model.ModelFactory;

import java.lang.reflect.Method;

import io.objectbox.BoxStore;

public class MainApp extends MultiDexApplication implements LifecycleObserver {

    private BoxStore boxStore;
    SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = getSharedPreferences("p", MODE_PRIVATE);
        // The store is built in onCreate, before any activity can call getBoxStore.
        boxStore = ModelFactory.createModel().name("Notes").androidContext(MainApp.this).build();

        // On API 24 and above, looks up StrictMode's disableDeathOnFileUriExposure by name and
        // calls it statically; any failure is only printed.
        if(Build.VERSION.SDK_INT >= 24){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void appInResumeState() {
        // apply writes in the background, so the stored state may lag the event briefly.
        preferences.edit().putString("CurrentState","Open").apply();
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    public void appInPauseState(){
        preferences.edit().putString("CurrentState","Close").apply();
    }


    public BoxStore getBoxStore() {
        return this.boxStore;
    }
}
