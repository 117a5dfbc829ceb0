/*
 * Builds RpcService objects for Dagger injection from an OkHttpClient and a Base64Encoder held
 * behind providers. The static create method wraps the providers in a factory, and get resolves
 * them and passes the values to newInstance.
 */
package com.stripe.stripeterminal.rpc;

import com.stripe.stripeterminal.model.internal.Base64Encoder;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class RpcService_Factory implements Factory<RpcService> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Base64Encoder> encoderProvider;

  public RpcService_Factory(Provider<OkHttpClient> clientProvider,
      Provider<Base64Encoder> encoderProvider) {
    this.clientProvider = clientProvider;
    this.encoderProvider = encoderProvider;
  }

  @Override
  public RpcService get() {
    // Both providers are queried on every call, so each get builds a new RpcService.
    return newInstance(clientProvider.get(), encoderProvider.get());
  }

  public static RpcService_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<Base64Encoder> encoderProvider) {
    return new RpcService_Factory(clientProvider, encoderProvider);
  }

  /**
   * Skips the providers, so callers must pass already-built dependencies.
   */
  public static RpcService newInstance(OkHttpClient client, Base64Encoder encoder) {
    return new RpcService(client, encoder);
  }
}
