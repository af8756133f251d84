/*
 * Dagger factory for the OkHttpClient: get takes the HttpLoggingInterceptor from its provider and
 * passes it to DataModule.INSTANCE.provideOkHttpClient. Nothing is cached here, so reuse depends
 * on how the component scopes this binding.
 */
package com.syteza.notes.data.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class DataModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<HttpLoggingInterceptor> loggerProvider;

  public DataModule_ProvideOkHttpClientFactory(Provider<HttpLoggingInterceptor> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(loggerProvider.get());
  }

  public static DataModule_ProvideOkHttpClientFactory create(
      Provider<HttpLoggingInterceptor> loggerProvider) {
    return new DataModule_ProvideOkHttpClientFactory(loggerProvider);
  }

  public static OkHttpClient provideOkHttpClient(HttpLoggingInterceptor logger) {
    // A null from the module method becomes a NullPointerException here rather than a null client
    // handed on.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideOkHttpClient(logger));
  }
}
