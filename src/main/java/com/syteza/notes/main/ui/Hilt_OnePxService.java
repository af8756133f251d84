/*
 * Hilt's injection base for OnePxService. Injection runs at the start of onCreate, before the
 * platform's onCreate. That way the subclass's @Inject fields are set once its super.onCreate()
 * returns. The component manager is built lazily under a lock, and the injected flag makes
 * injection happen once.
 */
package com.syteza.notes.main.ui;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A generated base class to be extended by the @dagger.hilt.android.AndroidEntryPoint annotated class. If using the Gradle plugin, this is swapped as the base class via bytecode transformation.
 */
public abstract class Hilt_OnePxService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_OnePxService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Must come before super.onCreate, so a subclass sees its fields filled as soon as the super
    // call returns.
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  protected void inject() {
    // Guarded so a second onCreate or an explicit call does not inject again.
    if (!injected) {
      injected = true;
      ((OnePxService_GeneratedInjector) this.generatedComponent()).injectOnePxService(UnsafeCasts.<OnePxService>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }
}
