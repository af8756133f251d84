/*
 * Gives tests the data-layer objects built by calling the generated Hilt module factory methods by
 * hand, in the order the component would, without a Hilt component. db and oldDb both wrap the
 * database from provideAppDatabase. memoDb builds its own MemoDatabaseModule and memo database,
 * and remote chains a logging interceptor, an OkHttp client, Retrofit and the service. The
 * database classes keep a static instance, so reset must run before a test that needs them to open
 * anew.
 */
package com.syteza.notes.data;

import android.app.Application;

import com.syteza.notes.data.di.DataModule_ProvideAppDatabaseFactory;
import com.syteza.notes.data.di.DataModule_ProvideDbRepositoryFactory;
import com.syteza.notes.data.di.DataModule_ProvideHttpLoggingInterceptorFactory;
import com.syteza.notes.data.di.DataModule_ProvideNoteDaoFactory;
import com.syteza.notes.data.di.DataModule_ProvideOkHttpClientFactory;
import com.syteza.notes.data.di.DataModule_ProvideOldDbRepositoryFactory;
import com.syteza.notes.data.di.DataModule_ProvideOldNoteDaoFactory;
import com.syteza.notes.data.di.DataModule_ProvideRemoteRepositoryFactory;
import com.syteza.notes.data.di.DataModule_ProvideRemoteServiceFactory;
import com.syteza.notes.data.di.DataModule_ProvideRetrofitFactory;
import com.syteza.notes.data.di.MemoDatabaseModule;
import com.syteza.notes.data.di.MemoDatabaseModule_ProvideMemoDbRepositoryFactory;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.repository.MemoDbRepository;
import com.syteza.notes.data.repository.OldDbRepository;
import com.syteza.notes.data.repository.RemoteRepository;
import com.syteza.notes.data.source.db.MemoNoteDatabase;
import com.syteza.notes.data.source.db.NoteDatabase;

import org.robolectric.RuntimeEnvironment;

/**
 * The repositories as the Hilt component's providers build them (the module factories, in the
 * component's order), each on a fresh database singleton.
 */
public final class Repositories {

    /**
     * Returns the running test's Robolectric application, so it only works inside a Robolectric
     * test.
     */
    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the database singletons a previous test opened on its own files. */
    public static void reset() throws Exception {
        // Clears the private static field named instance on both database classes by reflection,
        // and throws NoSuchFieldException if a class has no such field. For a static field, set
        // ignores its first argument, so null works there.
        for (Class<?> db : new Class<?>[] {NoteDatabase.class, MemoNoteDatabase.class}) {
            java.lang.reflect.Field instance = db.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static DbRepository db() {
        // Each call makes a new DAO and repository, while the database below comes from the
        // singleton that reset clears.
        return DataModule_ProvideDbRepositoryFactory.provideDbRepository(DataModule_ProvideNoteDaoFactory
                .provideNoteDao(DataModule_ProvideAppDatabaseFactory.provideAppDatabase(context())));
    }

    public static OldDbRepository oldDb() {
        return DataModule_ProvideOldDbRepositoryFactory.provideOldDbRepository(DataModule_ProvideOldNoteDaoFactory
                .provideOldNoteDao(DataModule_ProvideAppDatabaseFactory.provideAppDatabase(context())));
    }

    public static MemoDbRepository memoDb() {
        // Each call makes a new module, and that module's own provide methods build the database
        // and the DAO before the factory wraps them.
        MemoDatabaseModule module = new MemoDatabaseModule();
        return MemoDatabaseModule_ProvideMemoDbRepositoryFactory.provideMemoDbRepository(module,
                module.provideNoteDao(module.provideAppDatabase(context())));
    }

    public static RemoteRepository remote() {
        // Builds a fresh HTTP stack on every call, innermost first: logging interceptor, OkHttp
        // client, Retrofit, service, then repository.
        return DataModule_ProvideRemoteRepositoryFactory.provideRemoteRepository(
                DataModule_ProvideRemoteServiceFactory.provideRemoteService(
                        DataModule_ProvideRetrofitFactory.provideRetrofit(
                                DataModule_ProvideOkHttpClientFactory.provideOkHttpClient(
                                        DataModule_ProvideHttpLoggingInterceptorFactory.provideHttpLoggingInterceptor()))));
    }
}
