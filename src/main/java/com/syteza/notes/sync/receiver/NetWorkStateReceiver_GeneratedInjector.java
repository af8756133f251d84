/*
 * Declares the injection hook that receives a NetWorkStateReceiver instance to be filled.
 */
package com.syteza.notes.sync.receiver;

public interface NetWorkStateReceiver_GeneratedInjector {
  void injectNetWorkStateReceiver(NetWorkStateReceiver netWorkStateReceiver);
}
