/*
 * Hilt_SettingsFragment casts its generated component to this type to inject a SettingsFragment.
 */
package com.syteza.notes.settings;

public interface SettingsFragment_GeneratedInjector {
  void injectSettingsFragment(SettingsFragment settingsFragment);
}
