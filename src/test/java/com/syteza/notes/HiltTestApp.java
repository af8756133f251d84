/*
 * Supplies a test Application whose Hilt component is a single object that acts as every builder,
 * component and entry point that Hilt's activity, fragment, view model and receiver code asks for.
 * Each builder call returns that same object, so any chain of builder calls ends on it. The inject
 * methods copy the three static fields into the target through the generated MembersInjector
 * helpers. A test must assign account, cloudService and dataSync before the activity, fragment,
 * view model or receiver is created, because injection reads them at that moment; a field left
 * unset injects null.
 */
package com.syteza.notes;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.syteza.notes.main.receiver.SyncDataReceiver;
import com.syteza.notes.main.receiver.SyncDataReceiver_GeneratedInjector;
import com.syteza.notes.main.receiver.SyncDataReceiver_MembersInjector;
import com.syteza.notes.settings.SettingsActivity;
import com.syteza.notes.settings.SettingsActivity_GeneratedInjector;
import com.syteza.notes.settings.SettingsActivity_MembersInjector;
import com.syteza.notes.settings.SettingsFragment;
import com.syteza.notes.settings.SettingsFragment_GeneratedInjector;
import com.syteza.notes.settings.SettingsFragment_MembersInjector;
import com.syteza.notes.settings.SettingsViewModel;
import com.syteza.notes.settings.SettingsViewModel_Factory;
import com.syteza.notes.settings.SettingsViewModel_MembersInjector;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Until NotesApplication and its component are in the build: an Application whose Hilt component
 * hands the entry points of the screens the objects a test sets in its static fields.
 */
public class HiltTestApp extends Application implements GeneratedComponentManager<Object> {
    /**
     * These are read at each injection and not at construction, and being static they outlive a
     * single test and are shared by every instance.
     */
    public static IAccount account;
    public static ICloudService cloudService;
    public static IDataSync dataSync;

    /**
     * One component per application; generatedComponent hands this same object to every lookup, so
     * all screens share it.
     */
    private final Component component = new Component();

    @Override
    public Object generatedComponent() {
        return component;
    }

    /**
     * Hilt's managers reach entry points by casting the component, so one class implementing every
     * needed interface lets each of those casts succeed on the same object.
     */
    class Component implements HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
            ActivityRetainedComponentBuilder, ActivityRetainedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint, ActivityComponentBuilder, ActivityComponent,
            DefaultViewModelFactories.ActivityEntryPoint, ViewModelComponentBuilder, ViewModelComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint, SettingsActivity_GeneratedInjector, GeneratedComponent,
            FragmentComponentManager.FragmentComponentBuilderEntryPoint, FragmentComponentBuilder, FragmentComponent,
            DefaultViewModelFactories.FragmentEntryPoint, SettingsFragment_GeneratedInjector, SyncDataReceiver_GeneratedInjector,
            dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint {
        /**
         * The view model map and the set of Hilt view model names must use this same key, or the
         * factory finds no provider for SettingsViewModel.
         */
        static final String SETTINGS_VM = "com.syteza.notes.settings.SettingsViewModel";

        @Override public java.util.Set<Boolean> getDisableFragmentGetContextFix() { return java.util.Collections.emptySet(); }
        /**
         * Every builder step returns this object and ignores its argument, so the activity,
         * fragment and saved state handle passed in are never kept.
         */
        @Override public ActivityRetainedComponentBuilder retainedComponentBuilder() { return this; }
        @Override public ActivityComponentBuilder activityComponentBuilder() { return this; }
        @Override public ActivityComponentBuilder activity(Activity activity) { return this; }
        @Override public FragmentComponentBuilder fragmentComponentBuilder() { return this; }
        @Override public FragmentComponentBuilder fragment(Fragment fragment) { return this; }
        @Override public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) { return this; }
        /**
         * build closes each builder chain on the same component, which is why one object can
         * answer for the retained, activity, fragment and view model scopes.
         */
        @Override public Component build() { return this; }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Builds Hilt's internal factory from the application, the one-element set of view
            // model names to create through Hilt, and this component as the ViewModelComponent
            // builder.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(HiltTestApp.this,
                    Collections.singleton(SETTINGS_VM), this);
        }

        @Override
        public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
            // Each call of the provider makes a new SettingsViewModel and injects dataSync as it
            // stands at that moment.
            return Collections.singletonMap(SETTINGS_VM, () -> {
                SettingsViewModel vm = SettingsViewModel_Factory.newInstance();
                SettingsViewModel_MembersInjector.injectDataSync(vm, dataSync);
                return vm;
            });
        }

        @Override
        public void injectSettingsActivity(SettingsActivity activity) {
            // The settings activity receives only the cloud service and the account.
            SettingsActivity_MembersInjector.injectCloudService(activity, cloudService);
            SettingsActivity_MembersInjector.injectAccount(activity, account);
        }

        @Override
        public void injectSyncDataReceiver(SyncDataReceiver receiver) {
            // The receiver gets dataSync as it stands when its injection runs.
            SyncDataReceiver_MembersInjector.injectDataSync(receiver, dataSync);
        }

        @Override
        public void injectSettingsFragment(SettingsFragment fragment) {
            // The fragment takes all three statics through its own I-prefixed injector methods.
            SettingsFragment_MembersInjector.injectIAccount(fragment, account);
            SettingsFragment_MembersInjector.injectIDataSync(fragment, dataSync);
            SettingsFragment_MembersInjector.injectICloudService(fragment, cloudService);
        }
    }
}
