package ai.ixsabex.client.sdk

import ai.ixsabex.client.avatar.AvatarPlayerBridge
import ai.ixsabex.client.avatar.AvatarPlayerController
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK keeps its settings in the user's Java preferences; the tests keep theirs in a new folder
 * under target/. Read before the first settings are.
 */
val isolatedPreferences: String = System.getProperty("java.util.prefs.userRoot")
    ?: Files.createTempDirectory(Files.createDirectories(Path.of("target")), "prefs").toString()
        .also { System.setProperty("java.util.prefs.userRoot", it) }

/**
 * An unsigned JWT whose "exp" is [exp] (seconds since the epoch).
 */
fun jwt(exp: Long): String {
    // JWT segments are URL-safe Base64 without padding.
    val encoder = Base64.getUrlEncoder().withoutPadding()
    // The signature segment stays empty, so the token ends with a dot after the claims.
    return encoder.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
        encoder.encodeToString("""{"exp":$exp,"sub":"u"}""".toByteArray()) + "."
}

/**
 * The avatar player's part: records what it is sent, as "function(message)", and answers as the
 * player does.
 */
class RecordingAvatarController : AvatarPlayerController {
    /**
     * Only "setPersona" and "turnEnd" read the bridge, so it must be set before either is sent.
     */
    override lateinit var bridge: AvatarPlayerBridge
    /**
     * A copy-on-write list, so the test can read it while another thread appends without a
     * ConcurrentModificationException.
     */
    val sent = CopyOnWriteArrayList<String>()
    var sceneLoaded = false
    private var blocked = false

    override fun sendMessage(nameObject: String, functionName: String, message: String) {
        // Recorded before answering, so each entry comes before whatever the answer sets off.
        sent += "$functionName($message)"
        when (functionName) {
            "setPersona" -> bridge.onMessageReceived("avatarLoaded")
            "turnEnd" -> bridge.onMessageReceived("turnEnded")
        }
    }

    override fun onSceneLoaded() { sceneLoaded = true }
    override fun setAudioBlocked(isBlocked: Boolean) { blocked = isBlocked }
    override fun getIsAudioBlocked() = blocked
}
