package ai.ixsabex

/**
 * The kind of host the client runs in.
 */
enum class Platform {
    Android, Ios, Jvm;

    companion object {
        /**
         * In this build it is always false, since getPlatform() always returns Jvm.
         */
        val isAndroid get() = getPlatform() == Android
    }
}

/**
 * This build runs on the JVM.
 */
fun getPlatform(): Platform = Platform.Jvm
