/*
 * Hilt calls injectSyncDataReceiver to fill the receiver's @Inject fields.
 */
package com.syteza.notes.main.receiver;

public interface SyncDataReceiver_GeneratedInjector {
  void injectSyncDataReceiver(SyncDataReceiver syncDataReceiver);
}
