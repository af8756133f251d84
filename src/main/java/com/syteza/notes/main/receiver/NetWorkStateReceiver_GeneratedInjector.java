/*
 * Hilt calls injectNetWorkStateReceiver to fill the receiver's @Inject fields.
 */
package com.syteza.notes.main.receiver;

public interface NetWorkStateReceiver_GeneratedInjector {
  void injectNetWorkStateReceiver(NetWorkStateReceiver netWorkStateReceiver);
}
