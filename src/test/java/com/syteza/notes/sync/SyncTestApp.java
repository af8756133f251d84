/*
 * Robolectric application that supplies the Hilt component for the sync tests. generatedComponent
 * returns one Component, which Hilt's generated receivers use as their injector to fill their
 * IDataSync field. Each injection builds its IDataSync through dataSync, so both SyncDataReceiver
 * classes and both NetWorkStateReceiver classes get the app's DataSyncImpl.
 */
package com.syteza.notes.sync;

import android.app.Application;

import androidx.room.Room;

import com.syteza.notes.data.repository.DbRepositoryImpl;
import com.syteza.notes.data.source.db.NoteDatabase;
import com.syteza.notes.sync.cloud.DataSyncImpl;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.sync.receiver.NetWorkStateReceiver;
import com.syteza.notes.sync.receiver.NetWorkStateReceiver_GeneratedInjector;
import com.syteza.notes.sync.receiver.NetWorkStateReceiver_MembersInjector;
import com.syteza.notes.sync.receiver.SyncDataReceiver;
import com.syteza.notes.sync.receiver.SyncDataReceiver_GeneratedInjector;
import com.syteza.notes.sync.receiver.SyncDataReceiver_MembersInjector;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * While NotesApplication (the Hilt component) is not in the build: an application that injects the
 * sync receivers with the app's DataSyncImpl, as the component does.
 */
public class SyncTestApp extends Application implements GeneratedComponentManager<Object> {
    private final Object component = new Component();

    @Override
    public Object generatedComponent() {
        return component;
    }

    /**
     * Builds a new in-memory note database on every call and hands its repository to
     * DataSyncImpl.Companion.instance. SyncEngineTest.resetSingletons clears that class's instance
     * field between tests.
     */
    IDataSync dataSync() {
        return DataSyncImpl.Companion.instance(this, new DbRepositoryImpl(Room.inMemoryDatabaseBuilder(this,
                NoteDatabase.class).allowMainThreadQueries().build().noteDao()));
    }

    /**
     * Implements the injector interfaces of both receiver packages. The classes share simple
     * names, so the main package's classes are written fully qualified. Their members injectors
     * name the setter injectDataSync rather than injectIDataSync.
     */
    class Component implements SyncDataReceiver_GeneratedInjector, NetWorkStateReceiver_GeneratedInjector,
            com.syteza.notes.main.receiver.SyncDataReceiver_GeneratedInjector,
            com.syteza.notes.main.receiver.NetWorkStateReceiver_GeneratedInjector {
        /** the app's own receiver of the same broadcast */
        @Override
        public void injectSyncDataReceiver(com.syteza.notes.main.receiver.SyncDataReceiver receiver) {
            com.syteza.notes.main.receiver.SyncDataReceiver_MembersInjector.injectDataSync(receiver, dataSync());
        }

        @Override
        public void injectSyncDataReceiver(SyncDataReceiver receiver) {
            SyncDataReceiver_MembersInjector.injectIDataSync(receiver, dataSync());
        }

        @Override
        public void injectNetWorkStateReceiver(NetWorkStateReceiver receiver) {
            NetWorkStateReceiver_MembersInjector.injectIDataSync(receiver, dataSync());
        }

        @Override
        public void injectNetWorkStateReceiver(com.syteza.notes.main.receiver.NetWorkStateReceiver receiver) {
            com.syteza.notes.main.receiver.NetWorkStateReceiver_MembersInjector.injectDataSync(receiver, dataSync());
        }
    }
}
