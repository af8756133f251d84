/*
 * Supplies the HTTP logging interceptor by delegating each get call to DataModule's shared
 * INSTANCE, which needs no inputs, and throws NullPointerException if that method returns null.
 */
package com.syteza.notes.data.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class DataModule_ProvideHttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  @Override
  public HttpLoggingInterceptor get() {
    return provideHttpLoggingInterceptor();
  }

  public static DataModule_ProvideHttpLoggingInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpLoggingInterceptor provideHttpLoggingInterceptor() {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideHttpLoggingInterceptor());
  }

  /**
   * The JVM initializes this holder only on the first call to create, so all callers share one
   * lazily built factory that holds no state.
   */
  private static final class InstanceHolder {
    private static final DataModule_ProvideHttpLoggingInterceptorFactory INSTANCE = new DataModule_ProvideHttpLoggingInterceptorFactory();
  }
}
