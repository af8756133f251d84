/*
 * Declares the injection hook that receives a SyncDataReceiver instance to be filled.
 */
package com.syteza.notes.sync.receiver;

public interface SyncDataReceiver_GeneratedInjector {
  void injectSyncDataReceiver(SyncDataReceiver syncDataReceiver);
}
