/*
 * Declares the Dagger component tree behind the app's Hilt injection. SingletonC is the root; its
 * modules attach ActivityRetainedC and ServiceC as children. ActivityRetainedC in turn owns
 * ActivityC and ViewModelC, ActivityC owns FragmentC and ViewC, and FragmentC owns
 * ViewWithFragmentC. Each child has a Builder, and a small module binds that Builder to Hilt's
 * generic builder interface, so Hilt's component managers can create a child without naming its
 * class here. The injector interfaces a component implements decide which activities, fragments,
 * services, receivers and the application get their fields filled at that scope.
 */
package com.syteza.notes;

import com.syteza.notes.data.di.DataModule;
import com.syteza.notes.data.di.MemoDatabaseModule;
import com.syteza.notes.data.service.NotesService_GeneratedInjector;
import com.syteza.notes.main.edit.EditActivity_GeneratedInjector;
import com.syteza.notes.main.edit.EditViewModel_HiltModules;
import com.syteza.notes.main.home.MainActivity_GeneratedInjector;
import com.syteza.notes.main.home.MainViewModel_HiltModules;
import com.syteza.notes.main.home.PreviewFragment_GeneratedInjector;
import com.syteza.notes.main.memo.MemoAppDataActivity_GeneratedInjector;
import com.syteza.notes.main.memo.MemoAppDataViewModel_HiltModules;
import com.syteza.notes.main.receiver.NetWorkStateReceiver_GeneratedInjector;
import com.syteza.notes.main.receiver.SyncDataReceiver_GeneratedInjector;
import com.syteza.notes.main.ui.OnePxActivity_GeneratedInjector;
import com.syteza.notes.main.ui.OnePxService_GeneratedInjector;
import com.syteza.notes.main.ui.ShareActivity_GeneratedInjector;
import com.syteza.notes.main.ui.edit.voice.AddVoicePopupWindow;
import com.syteza.notes.main.ui.viewmodel.OnePxViewModel_HiltModules;
import com.syteza.notes.main.ui.viewmodel.PreviewViewModel_HiltModules;
import com.syteza.notes.main.ui.viewmodel.SearchViewModel_HiltModules;
import com.syteza.notes.main.ui.viewmodel.ShareViewModel_HiltModules;
import com.syteza.notes.main.widget.widget.NotesFirstWidget_GeneratedInjector;
import com.syteza.notes.main.widget.widget.NotesListWidgetService_GeneratedInjector;
import com.syteza.notes.settings.SettingsActivity_GeneratedInjector;
import com.syteza.notes.settings.SettingsFragment_GeneratedInjector;
import com.syteza.notes.settings.SettingsViewModel_HiltModules;
import com.syteza.notes.sync.di.SyncModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class NotesApplication_HiltComponents {
  /**
   * Only a holder for the nested types; it is never instantiated.
   */
  private NotesApplication_HiltComponents() {
  }

  /**
   * Child of ActivityC, which installs FragmentCBuilderModule. It installs the ViewWithFragmentC
   * builder module itself, so views attached to fragments get their component from here. It fills
   * the fields of PreviewFragment and SettingsFragment, and its ViewModel-factory entry point
   * serves fragments.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public static abstract class FragmentC implements PreviewFragment_GeneratedInjector, SettingsFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Bound to FragmentComponentBuilder in FragmentCBuilderModule; ActivityC exposes it through
     * FragmentComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC. It lists no injector interface, so no view's fields are filled here; only
   * the view scope exists.
   */
  @Subcomponent
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of FragmentC, reached through ViewWithFragmentCBuilderModule. Like ViewC, it injects no
   * class of its own.
   */
  @Subcomponent
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Singleton
  @Component(
      modules = {
          ApplicationContextModule.class,
          DataModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MemoDatabaseModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          SyncModule.class
      }
  )
  public static abstract class SingletonC implements NotesApplication_GeneratedInjector, NetWorkStateReceiver_GeneratedInjector, SyncDataReceiver_GeneratedInjector, AddVoicePopupWindow.VoiceEntryPoint, NotesFirstWidget_GeneratedInjector, com.syteza.notes.sync.receiver.NetWorkStateReceiver_GeneratedInjector, com.syteza.notes.sync.receiver.SyncDataReceiver_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  @dagger.Module(subcomponents = FragmentC.class)
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes ViewC its child.
   */
  @dagger.Module(subcomponents = ViewC.class)
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by FragmentC, which makes ViewWithFragmentC a child of the fragment scope rather
   * than the activity scope.
   */
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Child of ActivityRetainedC through ActivityCBuilderModule. It fills the fields of six
   * activities, supplies the default ViewModel factories, and installs the builder modules for
   * FragmentC and ViewC. A new injected activity needs its injector interface added here.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public static abstract class ActivityC implements EditActivity_GeneratedInjector, MainActivity_GeneratedInjector, MemoAppDataActivity_GeneratedInjector, OnePxActivity_GeneratedInjector, ShareActivity_GeneratedInjector, SettingsActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC, created for ViewModel construction. It installs one BindsModule
   * for each of the eight ViewModels. Each pairs with the same ViewModel's KeyModule in
   * ActivityRetainedC, so adding a ViewModel means adding both entries.
   */
  @Subcomponent(
      modules = {
          EditViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          MemoAppDataViewModel_HiltModules.BindsModule.class,
          OnePxViewModel_HiltModules.BindsModule.class,
          PreviewViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          ShareViewModel_HiltModules.BindsModule.class
      }
  )
  public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of SingletonC. As an ActivityRetainedComponent it outlives configuration changes of a
   * single activity, which is why the ViewModel key modules and the builders for ActivityC and
   * ViewModelC sit here. The lifecycle module and entry point expose its retained lifecycle.
   */
  @Subcomponent(
      modules = {
          EditViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          MemoAppDataViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          OnePxViewModel_HiltModules.KeyModule.class,
          PreviewViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ShareViewModel_HiltModules.KeyModule.class
      }
  )
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC through ServiceCBuilderModule; it fills the fields of three services and
   * installs no modules of its own.
   */
  @Subcomponent
  public static abstract class ServiceC implements NotesService_GeneratedInjector, OnePxService_GeneratedInjector, NotesListWidgetService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installed by SingletonC, which makes ActivityRetainedC its direct child.
   */
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by SingletonC, so services are injected one level below the singleton scope.
   */
  @dagger.Module(subcomponents = ServiceC.class)
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so each activity component hangs under the retained component
   * rather than the root.
   */
  @dagger.Module(subcomponents = ActivityC.class)
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, making ViewModelC a sibling of ActivityC under the retained
   * scope.
   */
  @dagger.Module(subcomponents = ViewModelC.class)
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }
}
