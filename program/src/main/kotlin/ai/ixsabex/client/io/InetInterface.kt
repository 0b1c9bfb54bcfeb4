package ai.ixsabex.client.io

import java.net.NetworkInterface

/**
 * A network interface by its MAC address, written as "aa:bb:cc:dd:ee:ff".
 */
class InetInterface(val name: String, val hardwareAddress: String) {

    /**
     * active is recomputed on every read. "First" follows the order
     * NetworkInterface.getNetworkInterfaces returns, and each byte is written as two lowercase hex
     * digits.
     */
    companion object {
        /**
         * The first interface that is up, not a loopback and has a MAC address; null when there is
         * none.
         */
        val active: InetInterface?
            get() = NetworkInterface.getNetworkInterfaces().asSequence()
                .filter { it.isUp && !it.isLoopback && it.hardwareAddress != null }
                .map { nif -> InetInterface(nif.name, nif.hardwareAddress.joinToString(":") { "%02x".format(it) }) }
                .firstOrNull()
    }
}
