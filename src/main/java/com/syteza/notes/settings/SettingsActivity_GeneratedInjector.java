/*
 * Hilt_SettingsActivity casts its generated component to this type to inject a SettingsActivity.
 */
package com.syteza.notes.settings;

public interface SettingsActivity_GeneratedInjector {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
