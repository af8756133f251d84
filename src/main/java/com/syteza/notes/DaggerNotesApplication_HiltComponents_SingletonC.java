/*
 * Builds the notes app's object graph with Dagger Hilt. A root component lazily creates app-wide
 * singletons and reuses them: the main and memo note databases with their repositories, the OkHttp
 * and Retrofit remote stack, and the account, sync and cloud-service objects. Nested components
 * for retained activities, activities, fragments, views, view models and services keep references
 * to their parents and read the root's provider fields directly. Components are made top-down
 * through builders: Builder makes the root, the root hands out retained-activity and service
 * builders, the retained component hands out activity builders, and activities hand out fragment,
 * view and view-model builders. The inject methods push cached singletons into framework objects,
 * and view models are built on demand from a map keyed by class name.
 */
package com.syteza.notes;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.syteza.notes.data.di.DataModule;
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
import com.syteza.notes.data.service.NotesService;
import com.syteza.notes.data.service.NotesService_MembersInjector;
import com.syteza.notes.data.source.db.MemoNoteDatabase;
import com.syteza.notes.data.source.db.NoteDatabase;
import com.syteza.notes.data.source.db.dao.MemoNoteDao;
import com.syteza.notes.data.source.db.dao.NoteDao;
import com.syteza.notes.data.source.db.dao.OldNoteDao;
import com.syteza.notes.data.source.remote.RemoteService;
import com.syteza.notes.main.edit.EditActivity;
import com.syteza.notes.main.edit.EditActivity_MembersInjector;
import com.syteza.notes.main.edit.EditViewModel;
import com.syteza.notes.main.edit.EditViewModel_HiltModules_KeyModule_ProvideFactory;
import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.main.home.MainActivity_MembersInjector;
import com.syteza.notes.main.home.MainViewModel;
import com.syteza.notes.main.home.MainViewModel_HiltModules_KeyModule_ProvideFactory;
import com.syteza.notes.main.home.PreviewFragment;
import com.syteza.notes.main.memo.MemoAppDataActivity;
import com.syteza.notes.main.memo.MemoAppDataViewModel;
import com.syteza.notes.main.memo.MemoAppDataViewModel_HiltModules_KeyModule_ProvideFactory;
import com.syteza.notes.main.receiver.NetWorkStateReceiver;
import com.syteza.notes.main.receiver.NetWorkStateReceiver_MembersInjector;
import com.syteza.notes.main.receiver.SyncDataReceiver;
import com.syteza.notes.main.receiver.SyncDataReceiver_MembersInjector;
import com.syteza.notes.main.ui.MainApplication_MembersInjector;
import com.syteza.notes.main.ui.OnePxActivity;
import com.syteza.notes.main.ui.OnePxService;
import com.syteza.notes.main.ui.OnePxService_MembersInjector;
import com.syteza.notes.main.ui.ShareActivity;
import com.syteza.notes.main.ui.viewmodel.OnePxViewModel;
import com.syteza.notes.main.ui.viewmodel.OnePxViewModel_HiltModules_KeyModule_ProvideFactory;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel_HiltModules_KeyModule_ProvideFactory;
import com.syteza.notes.main.ui.viewmodel.SearchViewModel;
import com.syteza.notes.main.ui.viewmodel.SearchViewModel_HiltModules_KeyModule_ProvideFactory;
import com.syteza.notes.main.ui.viewmodel.ShareViewModel;
import com.syteza.notes.main.ui.viewmodel.ShareViewModel_HiltModules_KeyModule_ProvideFactory;
import com.syteza.notes.main.widget.widget.NotesFirstWidget;
import com.syteza.notes.main.widget.widget.NotesFirstWidget_MembersInjector;
import com.syteza.notes.main.widget.widget.NotesListWidgetService;
import com.syteza.notes.main.widget.widget.NotesListWidgetService_MembersInjector;
import com.syteza.notes.settings.SettingsActivity;
import com.syteza.notes.settings.SettingsActivity_MembersInjector;
import com.syteza.notes.settings.SettingsFragment;
import com.syteza.notes.settings.SettingsFragment_MembersInjector;
import com.syteza.notes.settings.SettingsViewModel;
import com.syteza.notes.settings.SettingsViewModel_Factory;
import com.syteza.notes.settings.SettingsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.syteza.notes.settings.SettingsViewModel_MembersInjector;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.sync.di.SyncModule;
import com.syteza.notes.sync.di.SyncModule_ProvideAccountFactory;
import com.syteza.notes.sync.di.SyncModule_ProvideCloudServiceFactory;
import com.syteza.notes.sync.di.SyncModule_ProvideDataSyncFactory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Root singleton-scoped component. Every nested component keeps a reference to this instance and
 * calls get() on its provider fields, so all of them receive the same cached singletons.
 */
@SuppressWarnings({"unchecked", "unused", "cast", "RedundantCast", "RedundantSuppression"})
public final class DaggerNotesApplication_HiltComponents_SingletonC extends NotesApplication_HiltComponents.SingletonC {
    // Kept because the Context and Application are read from it each time a binding needs them;
    // they are not cached here.
    private final ApplicationContextModule applicationContextModule;

    // Self-reference passed into the static nested classes so they can reach this component's
    // private providers and DAO helpers. It always equals this.
    private final DaggerNotesApplication_HiltComponents_SingletonC singletonC = this;

    private Provider<MemoDbRepository> provideMemoDbRepositoryProvider;

    private Provider<MemoNoteDatabase> provideMemoDatabaseProvider;

    // Kept as an instance because its provider methods are called on the object itself
    // (provideNoteDao, provideAppDatabase). DataModule and SyncModule are reached only through
    // static factory calls, so no instance of them is stored.
    private final MemoDatabaseModule memoDatabaseModule;

    private Provider<RemoteService> provideRemoteServiceProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<HttpLoggingInterceptor> provideHttpLoggingInterceptorProvider;

    private Provider<DbRepository> provideDbRepositoryProvider;

    // A single cached NoteDatabase backs both noteDao() and oldNoteDao(), so DbRepository and
    // OldDbRepository read from the same database object.
    private Provider<NoteDatabase> provideAppDatabaseProvider;

    // The end of the remote chain. The first get() builds RemoteService, Retrofit, OkHttpClient
    // and HttpLoggingInterceptor in turn, and each is then cached in its own field.
    private Provider<RemoteRepository> provideRemoteRepositoryProvider;

    private Provider<OldDbRepository> provideOldDbRepositoryProvider;

    private Provider<IAccount> provideAccountProvider;

    private Provider<IDataSync> provideDataSyncProvider;

    private Provider<ICloudService> provideCloudServiceProvider;

    // Private, so instances are only made through Builder.build(), which guarantees a non-null
    // ApplicationContextModule and MemoDatabaseModule.
    private DaggerNotesApplication_HiltComponents_SingletonC(
            ApplicationContextModule applicationContextModuleParam,
            MemoDatabaseModule memoDatabaseModuleParam) {
        this.applicationContextModule = applicationContextModuleParam;
        this.memoDatabaseModule = memoDatabaseModuleParam;
        // Must run before the component is returned. Every provider field starts out null, and any
        // accessor, inject method or nested SwitchingProvider dereferences them.
        initialize(applicationContextModuleParam, memoDatabaseModuleParam);

    }

    public static Builder builder() {
        return new Builder();
    }

    // Not cached. Each call runs the DAO provider again on the cached database. Its only caller is
    // SwitchingProvider case 1, which DoubleCheck runs at most once. The first call also builds
    // the NoteDatabase through case 2.
    private NoteDao noteDao() {
        return DataModule_ProvideNoteDaoFactory.provideNoteDao(provideAppDatabaseProvider.get());
    }

    // Same pattern for the memo database, except the provider method is called on the module
    // instance. The first call builds MemoNoteDatabase through case 11.
    private MemoNoteDao memoNoteDao() {
        return memoDatabaseModule.provideNoteDao(provideMemoDatabaseProvider.get());
    }

    // Draws a second DAO type from the same NoteDatabase instance used by noteDao(). Its only
    // caller is case 12.
    private OldNoteDao oldNoteDao() {
        return DataModule_ProvideOldNoteDaoFactory.provideOldNoteDao(provideAppDatabaseProvider.get());
    }

    // Only creates providers; no object is built here. A SwitchingProvider reads its dependencies
    // from singletonC when get() is called, not when it is created, so the order of these
    // assignments does not matter as long as all of them are set before the first get(). For
    // example, DbRepository (id 1) depends on NoteDatabase (id 2) but would still work if the two
    // lines were swapped.
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam,
            final MemoDatabaseModule memoDatabaseModuleParam) {
        // DoubleCheck turns each binding into a lazy singleton: the first get() runs the matching
        // SwitchingProvider case, and later calls return that same object.
        this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<NoteDatabase>(singletonC, 2));
        this.provideDbRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DbRepository>(singletonC, 1));
        this.provideAccountProvider = DoubleCheck.provider(new SwitchingProvider<IAccount>(singletonC, 0));
        this.provideDataSyncProvider = DoubleCheck.provider(new SwitchingProvider<IDataSync>(singletonC, 3));
        this.provideCloudServiceProvider = DoubleCheck.provider(new SwitchingProvider<ICloudService>(singletonC, 4));
        // The ids here are only case labels in SwitchingProvider.get(), not positions. Asking for
        // RemoteRepository (5) resolves 6, 7, 8 and then 9, so the interceptor is the first object
        // actually constructed.
        this.provideHttpLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(singletonC, 9));
        this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonC, 8));
        this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonC, 7));
        this.provideRemoteServiceProvider = DoubleCheck.provider(new SwitchingProvider<RemoteService>(singletonC, 6));
        this.provideRemoteRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RemoteRepository>(singletonC, 5));
        // The memo repository (10) depends on the memo database (11) through memoNoteDao(). Both
        // stay unbuilt until something asks for MemoDbRepository.
        this.provideMemoDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<MemoNoteDatabase>(singletonC, 11));
        this.provideMemoDbRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MemoDbRepository>(singletonC, 10));
        this.provideOldDbRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<OldDbRepository>(singletonC, 12));
    }

    @Override
    public void injectNotesApplication(NotesApplication notesApplication) {
        injectNotesApplication2(notesApplication);
    }

    @Override
    public void injectNetWorkStateReceiver(NetWorkStateReceiver netWorkStateReceiver) {
        injectNetWorkStateReceiver2(netWorkStateReceiver);
    }

    @Override
    public void injectNetWorkStateReceiver(
            com.syteza.notes.sync.receiver.NetWorkStateReceiver netWorkStateReceiver) {
        injectNetWorkStateReceiver3(netWorkStateReceiver);
    }

    @Override
    public void injectSyncDataReceiver(SyncDataReceiver syncDataReceiver) {
        injectSyncDataReceiver2(syncDataReceiver);
    }

    @Override
    public void injectSyncDataReceiver(com.syteza.notes.sync.receiver.SyncDataReceiver syncDataReceiver) {
        injectSyncDataReceiver3(syncDataReceiver);
    }

    @Override
    public DbRepository dbRepository() {
        return provideDbRepositoryProvider.get();
    }

    @Override
    public IDataSync dataSync() {
        return provideDataSyncProvider.get();
    }

    @Override
    public void injectNotesFirstWidget(NotesFirstWidget notesFirstWidget) {
        injectNotesFirstWidget2(notesFirstWidget);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return new ActivityRetainedCBuilder(singletonC);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return new ServiceCBuilder(singletonC);
    }

    // Sets the account, sync and cloud-service fields through two injectors, MainApplication's and
    // NotesApplication's. Because all three providers are cached, both sets of fields receive
    // identical instances. Trace on a fresh component: the first get() on provideAccountProvider
    // runs case 0, which needs DbRepository (case 1), which needs NoteDatabase (case 2). By the
    // time the DataSync and CloudService lines run, DbRepository is already cached.
    private NotesApplication injectNotesApplication2(NotesApplication instance) {
        MainApplication_MembersInjector.injectAccount(instance, provideAccountProvider.get());
        MainApplication_MembersInjector.injectDataSync(instance, provideDataSyncProvider.get());
        MainApplication_MembersInjector.injectCloudService(instance, provideCloudServiceProvider.get());
        NotesApplication_MembersInjector.injectIAccount(instance, provideAccountProvider.get());
        NotesApplication_MembersInjector.injectIDataSync(instance, provideDataSyncProvider.get());
        NotesApplication_MembersInjector.injectICloudService(instance, provideCloudServiceProvider.get());
        return instance;
    }

    private NetWorkStateReceiver injectNetWorkStateReceiver2(NetWorkStateReceiver instance) {
        // DataSync is the only dependency; the receiver is returned for chaining, but callers here
        // ignore the result.
        NetWorkStateReceiver_MembersInjector.injectDataSync(instance, provideDataSyncProvider.get());
        return instance;
    }

    private com.syteza.notes.sync.receiver.NetWorkStateReceiver injectNetWorkStateReceiver3(
            com.syteza.notes.sync.receiver.NetWorkStateReceiver instance) {
        // Uses the sync.receiver package's injector, whose setter name differs from the main
        // receiver's.
        com.syteza.notes.sync.receiver.NetWorkStateReceiver_MembersInjector.injectIDataSync(instance, provideDataSyncProvider.get());
        return instance;
    }

    private SyncDataReceiver injectSyncDataReceiver2(SyncDataReceiver instance) {
        // Gives the main-package SyncDataReceiver the shared IDataSync.
        SyncDataReceiver_MembersInjector.injectDataSync(instance, provideDataSyncProvider.get());
        return instance;
    }

    private com.syteza.notes.sync.receiver.SyncDataReceiver injectSyncDataReceiver3(
            com.syteza.notes.sync.receiver.SyncDataReceiver instance) {
        // Gives the sync.receiver-package SyncDataReceiver the same IDataSync instance.
        com.syteza.notes.sync.receiver.SyncDataReceiver_MembersInjector.injectIDataSync(instance, provideDataSyncProvider.get());
        return instance;
    }

    // The widget needs only the repository, so injecting it builds NoteDatabase and DbRepository
    // if they don't exist yet.
    private NotesFirstWidget injectNotesFirstWidget2(NotesFirstWidget instance) {
        NotesFirstWidget_MembersInjector.injectDbRepository(instance, provideDbRepositoryProvider.get());
        return instance;
    }

    // One class serves all thirteen root bindings, chosen by id. It stores no value, so without
    // DoubleCheck each get() would build a new object. Every instance created in initialize is
    // wrapped in DoubleCheck.
    private static final class SwitchingProvider<T> implements Provider<T> {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        /**
         * Valid values are 0 to 12, matching the switch cases below.
         */
        private final int id;

        SwitchingProvider(DaggerNotesApplication_HiltComponents_SingletonC singletonC, int id) {
            this.singletonC = singletonC;
            this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            // Each case pulls its dependencies through singletonC's cached providers or DAO
            // helpers, so a dependency is built only once even if several bindings use it.
            switch (id) {
                case 0: // com.syteza.notes.sync.account.IAccount 
                // The account object needs the DbRepository singleton, so it can't be built before
                // the main database exists.
                return (T) SyncModule_ProvideAccountFactory.provideAccount(singletonC.provideDbRepositoryProvider.get());

                case 1: // com.syteza.notes.data.repository.DbRepository 
                // Goes through noteDao(), which fetches the cached NoteDatabase (case 2) and asks
                // it for a DAO.
                return (T) DataModule_ProvideDbRepositoryFactory.provideDbRepository(singletonC.noteDao());

                case 2: // com.syteza.notes.data.source.db.NoteDatabase 
                // The leaf of the local-data chain. It needs only the application Context, read
                // from ApplicationContextModule on each call.
                return (T) DataModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

                case 3: // com.syteza.notes.sync.cloud.IDataSync 
                // DataSync takes both the Context and DbRepository.
                return (T) SyncModule_ProvideDataSyncFactory.provideDataSync(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.provideDbRepositoryProvider.get());

                case 4: // com.syteza.notes.sync.backup.ICloudService 
                // The cloud service depends only on DbRepository.
                return (T) SyncModule_ProvideCloudServiceFactory.provideCloudService(singletonC.provideDbRepositoryProvider.get());

                case 5: // com.syteza.notes.data.repository.RemoteRepository 
                // Needs RemoteService (case 6); this is the top of the network chain.
                return (T) DataModule_ProvideRemoteRepositoryFactory.provideRemoteRepository(singletonC.provideRemoteServiceProvider.get());

                case 6: // com.syteza.notes.data.source.remote.RemoteService 
                // Needs the cached Retrofit (case 7).
                return (T) DataModule_ProvideRemoteServiceFactory.provideRemoteService(singletonC.provideRetrofitProvider.get());

                case 7: // retrofit2.Retrofit 
                // Needs the cached OkHttpClient (case 8).
                return (T) DataModule_ProvideRetrofitFactory.provideRetrofit(singletonC.provideOkHttpClientProvider.get());

                case 8: // okhttp3.OkHttpClient 
                // Needs the cached logging interceptor (case 9).
                return (T) DataModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonC.provideHttpLoggingInterceptorProvider.get());

                case 9: // okhttp3.logging.HttpLoggingInterceptor 
                // Takes no dependencies, so this is where resolution of the network chain stops.
                return (T) DataModule_ProvideHttpLoggingInterceptorFactory.provideHttpLoggingInterceptor();

                case 10: // com.syteza.notes.data.repository.MemoDbRepository 
                // The module instance is passed to its own factory together with the memo DAO,
                // which triggers case 11 on first use.
                return (T) MemoDatabaseModule_ProvideMemoDbRepositoryFactory.provideMemoDbRepository(singletonC.memoDatabaseModule, singletonC.memoNoteDao());

                case 11: // com.syteza.notes.data.source.db.MemoNoteDatabase 
                // Built from the application Context through the module instance, not a static
                // factory.
                return (T) singletonC.memoDatabaseModule.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

                case 12: // com.syteza.notes.data.repository.OldDbRepository 
                // Shares NoteDatabase with case 1, through oldNoteDao().
                return (T) DataModule_ProvideOldDbRepositoryFactory.provideOldDbRepository(singletonC.oldNoteDao());

                // Reached only with an id outside 0 to 12; that would mean a provider was created
                // with a wrong number in initialize.
                default: throw new AssertionError(id);
            }
        }
    }

    // Needs no runtime input, so build() can be called straight away. Each build() returns a new
    // retained component.
    private static final class ActivityRetainedCBuilder implements NotesApplication_HiltComponents.ActivityRetainedC.Builder {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private ActivityRetainedCBuilder(DaggerNotesApplication_HiltComponents_SingletonC singletonC) {
            this.singletonC = singletonC;
        }

        @Override
        public NotesApplication_HiltComponents.ActivityRetainedC build() {
            return new ActivityRetainedCImpl(singletonC);
        }
    }

    private static final class ServiceCBuilder implements NotesApplication_HiltComponents.ServiceC.Builder {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        /**
         * Null until service(...) is called; build() checks for it.
         */
        private Service service;

        private ServiceCBuilder(DaggerNotesApplication_HiltComponents_SingletonC singletonC) {
            this.singletonC = singletonC;
        }

        @Override
        public ServiceCBuilder service(Service service) {
            // checkNotNull throws at once on a null Service, instead of deferring the failure to
            // build().
            this.service = Preconditions.checkNotNull(service);
            return this;
        }

        @Override
        public NotesApplication_HiltComponents.ServiceC build() {
            // Throws if service(...) was never called; there is no default. ServiceCImpl accepts
            // the Service but does not keep it.
            Preconditions.checkBuilderRequirement(service, Service.class);
            return new ServiceCImpl(singletonC, service);
        }
    }

    // Bound to one retained component, so every activity component it builds shares that retained
    // instance and its lifecycle.
    private static final class ActivityCBuilder implements NotesApplication_HiltComponents.ActivityC.Builder {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private Activity activity;

        private ActivityCBuilder(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ActivityCBuilder activity(Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public NotesApplication_HiltComponents.ActivityC build() {
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            // Requires activity(...) first. ActivityCImpl receives the Activity but does not store
            // it.
            return new ActivityCImpl(singletonC, activityRetainedCImpl, activity);
        }
    }

    // Needs references to all four ancestor components, but the View given to view(...) is the
    // only runtime input.
    private static final class ViewWithFragmentCBuilder implements NotesApplication_HiltComponents.ViewWithFragmentC.Builder {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final FragmentCImpl fragmentCImpl;

        private View view;

        private ViewWithFragmentCBuilder(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                FragmentCImpl fragmentCImpl) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
        }

        @Override
        public ViewWithFragmentCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        @Override
        public NotesApplication_HiltComponents.ViewWithFragmentC build() {
            // Throws if view(...) was not called before build().
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
        }
    }

    // Like the builder above, but without a fragment parent.
    private static final class ViewCBuilder implements NotesApplication_HiltComponents.ViewC.Builder {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private View view;

        private ViewCBuilder(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public ViewCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
        }

        @Override
        public NotesApplication_HiltComponents.ViewC build() {
            // Requires a non-null View before building.
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewCImpl(singletonC, activityRetainedCImpl, activityCImpl, view);
        }
    }

    // Tied to one retained component; every ViewModelC built from it reads singletons from the
    // root through that chain.
    private static final class ViewModelCBuilder implements NotesApplication_HiltComponents.ViewModelC.Builder {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private SavedStateHandle savedStateHandle;

        private ViewModelCBuilder(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;
        }

        @Override
        public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public NotesApplication_HiltComponents.ViewModelC build() {
            // Throws if savedStateHandle(...) was never called, so each ViewModelC is created with
            // a handle.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            return new ViewModelCImpl(singletonC, activityRetainedCImpl, savedStateHandle);
        }
    }

    // Produces fragment components that point back at the activity component they were created
    // from.
    private static final class FragmentCBuilder implements NotesApplication_HiltComponents.FragmentC.Builder {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private Fragment fragment;

        private FragmentCBuilder(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public NotesApplication_HiltComponents.FragmentC build() {
            // Requires a non-null Fragment before building.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentCImpl(singletonC, activityRetainedCImpl, activityCImpl, fragment);
        }
    }

    // Offers no bindings or inject methods of its own; it only keeps its parent references. The
    // View passed in is not stored.
    private static final class ViewWithFragmentCImpl extends NotesApplication_HiltComponents.ViewWithFragmentC {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final FragmentCImpl fragmentCImpl;

        private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

        private ViewWithFragmentCImpl(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                FragmentCImpl fragmentCImpl, View viewParam) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;


        }
    }

    // Parent of every activity component and view-model component created from it. Its only
    // binding of its own is the retained lifecycle.
    private static final class ActivityRetainedCImpl extends NotesApplication_HiltComponents.ActivityRetainedC {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl = this;

        /**
         * Wrapped in DoubleCheck below, so each retained component has exactly one lifecycle
         * object.
         */
        private Provider<ActivityRetainedLifecycle> lifecycleProvider;

        private ActivityRetainedCImpl(DaggerNotesApplication_HiltComponents_SingletonC singletonC) {
            this.singletonC = singletonC;
            initialize();

        }

        @SuppressWarnings("unchecked")
        private void initialize() {
            // Same lazy-singleton pattern as the root, but the scope is this retained component,
            // not the whole application.
            this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonC, activityRetainedCImpl, 0));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Each call makes a new builder, bound to this retained instance.
            return new ActivityCBuilder(singletonC, activityRetainedCImpl);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            // Returns the same lifecycle object on every call for this retained component.
            return lifecycleProvider.get();
        }

        /**
         * Has only one case (id 0); any other id throws.
         */
        private static final class SwitchingProvider<T> implements Provider<T> {
            private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

            private final ActivityRetainedCImpl activityRetainedCImpl;

            private final int id;

            SwitchingProvider(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                    ActivityRetainedCImpl activityRetainedCImpl, int id) {
                this.singletonC = singletonC;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                switch (id) {
                    case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
                    // Creates a fresh lifecycle object; DoubleCheck in initialize ensures this
                    // runs at most once per retained component.
                    return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

                    default: throw new AssertionError(id);
                }
            }
        }
    }

    // One instance is made per ViewModelCBuilder.build() call. Its providers build view models
    // from the root's singletons.
    private static final class ViewModelCImpl extends NotesApplication_HiltComponents.ViewModelC {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ViewModelCImpl viewModelCImpl = this;

        /**
         * Unlike the root's providers, these eight are not wrapped in DoubleCheck, so each get()
         * constructs a new view model.
         */
        private Provider<EditViewModel> editViewModelProvider;

        private Provider<MainViewModel> mainViewModelProvider;

        private Provider<MemoAppDataViewModel> memoAppDataViewModelProvider;

        private Provider<OnePxViewModel> onePxViewModelProvider;

        private Provider<PreviewViewModel> previewViewModelProvider;

        private Provider<SearchViewModel> searchViewModelProvider;

        private Provider<SettingsViewModel> settingsViewModelProvider;

        private Provider<ShareViewModel> shareViewModelProvider;

        private ViewModelCImpl(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;

            initialize(savedStateHandleParam);

        }

        /**
         * The SavedStateHandle is passed in, but none of the eight cases below uses it.
         */
        @SuppressWarnings("unchecked")
        private void initialize(final SavedStateHandle savedStateHandleParam) {
            // The ids 0 to 7 match the cases in the nested SwitchingProvider and the eight entries
            // of getHiltViewModelMap.
            this.editViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 0);
            this.mainViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 1);
            this.memoAppDataViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 2);
            this.onePxViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 3);
            this.previewViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 4);
            this.searchViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 5);
            this.settingsViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 6);
            this.shareViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 7);
        }

        @Override
        public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
            // Builds a new eight-entry map on every call. Keys are fully qualified class names as
            // strings. The raw Provider casts let, for example, a Provider<EditViewModel> be
            // stored where a Provider<ViewModel> is expected.
            return MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(8).put("com.syteza.notes.main.edit.EditViewModel", ((Provider) editViewModelProvider)).put("com.syteza.notes.main.home.MainViewModel", ((Provider) mainViewModelProvider)).put("com.syteza.notes.main.memo.MemoAppDataViewModel", ((Provider) memoAppDataViewModelProvider)).put("com.syteza.notes.main.ui.viewmodel.OnePxViewModel", ((Provider) onePxViewModelProvider)).put("com.syteza.notes.main.ui.viewmodel.PreviewViewModel", ((Provider) previewViewModelProvider)).put("com.syteza.notes.main.ui.viewmodel.SearchViewModel", ((Provider) searchViewModelProvider)).put("com.syteza.notes.settings.SettingsViewModel", ((Provider) settingsViewModelProvider)).put("com.syteza.notes.main.ui.viewmodel.ShareViewModel", ((Provider) shareViewModelProvider)).build();
        }

        /**
         * SettingsViewModel is made with its no-argument constructor, and DataSync is set
         * afterwards as a field. So DataSync is not yet available while that constructor runs.
         */
        private SettingsViewModel injectSettingsViewModel(SettingsViewModel instance) {
            SettingsViewModel_MembersInjector.injectDataSync(instance, singletonC.provideDataSyncProvider.get());
            return instance;
        }

        /**
         * Like the root's SwitchingProvider, but scoped to one ViewModelC, and its results are not
         * cached.
         */
        private static final class SwitchingProvider<T> implements Provider<T> {
            private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

            private final ActivityRetainedCImpl activityRetainedCImpl;

            private final ViewModelCImpl viewModelCImpl;

            private final int id;

            SwitchingProvider(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                    ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
                this.singletonC = singletonC;
                this.activityRetainedCImpl = activityRetainedCImpl;
                this.viewModelCImpl = viewModelCImpl;
                this.id = id;
            }

            @SuppressWarnings("unchecked")
            @Override
            public T get() {
                switch (id) {
                    case 0: // com.syteza.notes.main.edit.EditViewModel 
                    // Only the shared DbRepository is passed in, so creating the first edit view
                    // model also builds the main database if it does not exist yet.
                    return (T) new EditViewModel(singletonC.provideDbRepositoryProvider.get());

                    case 1: // com.syteza.notes.main.home.MainViewModel 
                    // The only view model that takes RemoteRepository. The first MainViewModel
                    // therefore builds the whole network chain (root cases 5 through 9) if nothing
                    // else has already.
                    return (T) new MainViewModel(singletonC.provideDbRepositoryProvider.get(), singletonC.provideRemoteRepositoryProvider.get(), singletonC.provideDataSyncProvider.get());

                    case 2: // com.syteza.notes.main.memo.MemoAppDataViewModel 
                    // The only view model that takes MemoDbRepository, so the first one built
                    // triggers root cases 10 and 11, which create the memo database and its
                    // repository.
                    return (T) new MemoAppDataViewModel(singletonC.provideMemoDbRepositoryProvider.get(), singletonC.provideDbRepositoryProvider.get());

                    case 3: // com.syteza.notes.main.ui.viewmodel.OnePxViewModel 
                    // Needs only the shared DbRepository.
                    return (T) new OnePxViewModel(singletonC.provideDbRepositoryProvider.get());

                    case 4: // com.syteza.notes.main.ui.viewmodel.PreviewViewModel 
                    // Gets the repository and the same IDataSync singleton used by the activities
                    // and receivers.
                    return (T) new PreviewViewModel(singletonC.provideDbRepositoryProvider.get(), singletonC.provideDataSyncProvider.get());

                    case 5: // com.syteza.notes.main.ui.viewmodel.SearchViewModel 
                    // Needs only the shared DbRepository.
                    return (T) new SearchViewModel(singletonC.provideDbRepositoryProvider.get());

                    case 6: // com.syteza.notes.settings.SettingsViewModel 
                    // Goes through the member-injection path instead of a constructor with
                    // arguments.
                    return (T) viewModelCImpl.injectSettingsViewModel(SettingsViewModel_Factory.newInstance());

                    case 7: // com.syteza.notes.main.ui.viewmodel.ShareViewModel 
                    // Needs only the shared DbRepository.
                    return (T) new ShareViewModel(singletonC.provideDbRepositoryProvider.get());

                    // Thrown for any id outside 0 to 7.
                    default: throw new AssertionError(id);
                }
            }
        }
    }

    // The Activity passed in is not stored. This component injects activities and hands out
    // fragment, view and view-model builders, all sharing the same retained parent.
    private static final class ActivityCImpl extends NotesApplication_HiltComponents.ActivityC {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl = this;

        private ActivityCImpl(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;


        }

        /**
         * Injects nothing into this activity; the body is empty.
         */
        @Override
        public void injectMemoAppDataActivity(MemoAppDataActivity memoAppDataActivity) {
        }

        @Override
        public void injectEditActivity(EditActivity editActivity) {
            // EditActivity gets three root singletons, set in injectEditActivity2.
            injectEditActivity2(editActivity);
        }

        @Override
        public void injectMainActivity(MainActivity mainActivity) {
            // MainActivity gets the same three singletons as EditActivity, set in a different
            // order.
            injectMainActivity2(mainActivity);
        }

        @Override
        public void injectOnePxActivity(OnePxActivity onePxActivity) {
        }

        @Override
        public void injectShareActivity(ShareActivity shareActivity) {
        }

        @Override
        public void injectSettingsActivity(SettingsActivity settingsActivity) {
            // SettingsActivity gets the cloud service and the account, but not DataSync.
            injectSettingsActivity2(settingsActivity);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Combines the Application, the eight view-model keys and a new ViewModelCBuilder tied
            // to this activity's retained component. View models created through it therefore draw
            // singletons from the root and receive a new ViewModelC with their own
            // SavedStateHandle.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), getViewModelKeys(), new ViewModelCBuilder(singletonC, activityRetainedCImpl));
        }

        @Override
        public Set<String> getViewModelKeys() {
            // Builds a new set on every call. It holds one key per view model, the same eight that
            // getHiltViewModelMap exposes; a SetBuilder sized for 8 avoids resizing.
            return SetBuilder.<String>newSetBuilder(8).add(EditViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MainViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MemoAppDataViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(OnePxViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(PreviewViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SearchViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SettingsViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ShareViewModel_HiltModules_KeyModule_ProvideFactory.provide()).build();
        }

        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder() {
            // A separate route to a view-model builder, bound to the same retained component as
            // the factory above.
            return new ViewModelCBuilder(singletonC, activityRetainedCImpl);
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            // Fragments built from here reach this activity component, and through it the retained
            // component and root.
            return new FragmentCBuilder(singletonC, activityRetainedCImpl, activityCImpl);
        }

        @Override
        public ViewComponentBuilder viewComponentBuilder() {
            // Views built from here are tied to the activity only, without a fragment parent.
            return new ViewCBuilder(singletonC, activityRetainedCImpl, activityCImpl);
        }

        private EditActivity injectEditActivity2(EditActivity instance) {
            // On a fresh component this first get() builds DbRepository and NoteDatabase before
            // the cloud service. The next two lines then reuse the cached repository.
            EditActivity_MembersInjector.injectCloudService(instance, singletonC.provideCloudServiceProvider.get());
            EditActivity_MembersInjector.injectAccount(instance, singletonC.provideAccountProvider.get());
            EditActivity_MembersInjector.injectDataSync(instance, singletonC.provideDataSyncProvider.get());
            return instance;
        }

        private MainActivity injectMainActivity2(MainActivity instance) {
            // The order differs from EditActivity, but each provider is cached, so the instances
            // received are the same either way.
            MainActivity_MembersInjector.injectDataSync(instance, singletonC.provideDataSyncProvider.get());
            MainActivity_MembersInjector.injectCloudService(instance, singletonC.provideCloudServiceProvider.get());
            MainActivity_MembersInjector.injectAccount(instance, singletonC.provideAccountProvider.get());
            return instance;
        }

        private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
            // The cloud service and account are both the app-wide instances shared with every
            // other injection site.
            SettingsActivity_MembersInjector.injectCloudService(instance, singletonC.provideCloudServiceProvider.get());
            SettingsActivity_MembersInjector.injectAccount(instance, singletonC.provideAccountProvider.get());
            return instance;
        }
    }

    // Keeps its parent activity component so it can reuse that activity's view-model factory. The
    // Fragment passed in is not stored.
    private static final class FragmentCImpl extends NotesApplication_HiltComponents.FragmentC {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final FragmentCImpl fragmentCImpl = this;

        private FragmentCImpl(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                Fragment fragmentParam) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;


        }

        @Override
        public void injectSettingsFragment(SettingsFragment settingsFragment) {
            // SettingsFragment receives account, sync and cloud service through the setters in
            // injectSettingsFragment2.
            injectSettingsFragment2(settingsFragment);
        }

        @Override
        public void injectPreviewFragment(PreviewFragment previewFragment) {
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the host activity, so a fragment's view models use the same key set and
            // the same retained component as its activity's.
            return activityCImpl.getHiltInternalFactoryFactory();
        }

        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
            // Passes all three ancestors so that views inside this fragment keep the full parent
            // chain.
            return new ViewWithFragmentCBuilder(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl);
        }

        private SettingsFragment injectSettingsFragment2(SettingsFragment instance) {
            SettingsFragment_MembersInjector.injectIAccount(instance, singletonC.provideAccountProvider.get());
            SettingsFragment_MembersInjector.injectIDataSync(instance, singletonC.provideDataSyncProvider.get());
            SettingsFragment_MembersInjector.injectICloudService(instance, singletonC.provideCloudServiceProvider.get());
            return instance;
        }
    }

    // Offers no bindings or inject methods of its own; it only keeps its parent references. The
    // View passed in is not stored.
    private static final class ViewCImpl extends NotesApplication_HiltComponents.ViewC {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final ViewCImpl viewCImpl = this;

        private ViewCImpl(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
                View viewParam) {
            this.singletonC = singletonC;
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;


        }
    }

    // Offers only the three service injection methods. The Service passed in is not stored.
    private static final class ServiceCImpl extends NotesApplication_HiltComponents.ServiceC {
        private final DaggerNotesApplication_HiltComponents_SingletonC singletonC;

        private final ServiceCImpl serviceCImpl = this;

        private ServiceCImpl(DaggerNotesApplication_HiltComponents_SingletonC singletonC,
                Service serviceParam) {
            this.singletonC = singletonC;


        }

        @Override
        public void injectNotesService(NotesService notesService) {
            // NotesService is the only target that gets both repositories; see
            // injectNotesService2.
            injectNotesService2(notesService);
        }

        @Override
        public void injectOnePxService(OnePxService onePxService) {
            // OnePxService gets only the shared DbRepository.
            injectOnePxService2(onePxService);
        }

        @Override
        public void injectNotesListWidgetService(NotesListWidgetService notesListWidgetService) {
            // The list-widget service gets the same DbRepository that the widget provider
            // receives.
            injectNotesListWidgetService2(notesListWidgetService);
        }

        private NotesService injectNotesService2(NotesService instance) {
            // Both repositories come from the same cached NoteDatabase through different DAOs. If
            // the old repository is requested first, it builds that database (case 12, then case
            // 2), and DbRepository then reuses it.
            NotesService_MembersInjector.injectOldDbRepository(instance, singletonC.provideOldDbRepositoryProvider.get());
            NotesService_MembersInjector.injectDbRepository(instance, singletonC.provideDbRepositoryProvider.get());
            return instance;
        }

        private OnePxService injectOnePxService2(OnePxService instance) {
            // Only the main repository is injected.
            OnePxService_MembersInjector.injectDbRepository(instance, singletonC.provideDbRepositoryProvider.get());
            return instance;
        }

        private NotesListWidgetService injectNotesListWidgetService2(NotesListWidgetService instance) {
            // Only the main repository is injected.
            NotesListWidgetService_MembersInjector.injectDbRepository(instance, singletonC.provideDbRepositoryProvider.get());
            return instance;
        }
    }

    // The only way to create the root component. Only applicationContextModule must be set; the
    // other setters are either optional or only check for null.
    public static final class Builder {
        private ApplicationContextModule applicationContextModule;

        private MemoDatabaseModule memoDatabaseModule;

        private Builder() {
        }

        public Builder applicationContextModule(
                ApplicationContextModule applicationContextModuleParam) {
            // Required. Leaving it unset makes build() throw.
            this.applicationContextModule = Preconditions.checkNotNull(applicationContextModuleParam);
            return this;
        }

        /**
         * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
         */
        @Deprecated
        public Builder dataModule(DataModule dataModule) {
            // The module instance is checked for null and then dropped, because its bindings are
            // reached through static factory calls.
            Preconditions.checkNotNull(dataModule);
            return this;
        }

        /**
         * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
         */
        @Deprecated
        public Builder hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule(
                HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule fragmentGetContextFixModule) {
            // Checked for null and then dropped; nothing in this component reads the module.
            Preconditions.checkNotNull(fragmentGetContextFixModule);
            return this;
        }

        public Builder memoDatabaseModule(MemoDatabaseModule memoDatabaseModuleParam) {
            // Optional. If it is never called, build() supplies a new MemoDatabaseModule.
            this.memoDatabaseModule = Preconditions.checkNotNull(memoDatabaseModuleParam);
            return this;
        }

        /**
         * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
         */
        @Deprecated
        public Builder syncModule(SyncModule syncModule) {
            // Checked for null and then dropped; the sync bindings use static factory calls.
            Preconditions.checkNotNull(syncModule);
            return this;
        }

        /**
         * Validates the required module, fills in the default memo module, and then constructs the
         * root, whose constructor runs initialize before returning.
         */
        public NotesApplication_HiltComponents.SingletonC build() {
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            // MemoDatabaseModule can be made with a no-argument constructor, so a missing one is
            // replaced, while a missing ApplicationContextModule is an error.
            if (memoDatabaseModule == null) {
                this.memoDatabaseModule = new MemoDatabaseModule();
            }
            return new DaggerNotesApplication_HiltComponents_SingletonC(applicationContextModule, memoDatabaseModule);
        }
    }
}
