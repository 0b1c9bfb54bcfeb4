package ai.ixsabex.client

import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import java.util.prefs.Preferences

/**
 * The client's settings, kept in the user's Java preferences under "ai/ixsabex/client".
 */
fun settingsCreator(): Settings = PreferencesSettings(Preferences.userRoot().node("ai/ixsabex/client"))
