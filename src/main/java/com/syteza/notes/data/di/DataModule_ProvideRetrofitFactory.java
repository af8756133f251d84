/*
 * Dagger factory for Retrofit, built by DataModule.INSTANCE.provideRetrofit on the OkHttpClient
 * from its provider. That client in turn comes from the logging interceptor through the
 * OkHttpClient factory.
 */
package com.syteza.notes.data.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DataModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  public DataModule_ProvideRetrofitFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(clientProvider.get());
  }

  public static DataModule_ProvideRetrofitFactory create(Provider<OkHttpClient> clientProvider) {
    return new DataModule_ProvideRetrofitFactory(clientProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient client) {
    // Fails with NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideRetrofit(client));
  }
}
