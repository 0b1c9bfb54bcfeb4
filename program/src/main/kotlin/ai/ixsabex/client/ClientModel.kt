/*
 * Contract for the client's central model. It exposes its configuration and collaborators, from
 * the channel and avatar player to the speech recognizer and output queue, and is driven through
 * start, stop and handleEvent.
 */
package ai.ixsabex.client

import ai.ixsabex.client.avatar.AvatarPlayer
import ai.ixsabex.client.channel.ClientChannel
import ai.ixsabex.client.common.OutputQueue
import ai.ixsabex.client.speech.SpeechRecognizer
import ai.ixsabex.client.utils.TechnicalReportProvider

interface ClientModel {
    val config: ClientModelConfig
    val lifecycleObserver: ClientLifecycle
    val uiStateHandler: ClientUiStateHandler
    val channel: ClientChannel
    val avatarPlayer: AvatarPlayer
    val speechRecognizer: SpeechRecognizer
    val technicalReportProvider: TechnicalReportProvider
    val outputQueue: OutputQueue

    fun start()
    fun stop()
    fun handleEvent(event: ClientEvent)
}
