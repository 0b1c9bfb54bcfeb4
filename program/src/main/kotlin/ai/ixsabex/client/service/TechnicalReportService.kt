package ai.ixsabex.client.service

import ai.ixsabex.client.ClientLifecycleEvent
import ai.ixsabex.client.channel.ClientChannel
import ai.ixsabex.client.channel.sendTechnicalReport
import ai.ixsabex.client.utils.TechnicalReportProvider

/**
 * Answers an avatar technical report event by building a report from the event parameters and
 * sending it through the client channel. No other event has any effect.
 */
class TechnicalReportService(
    private val channel: ClientChannel,
    private val technicalReportProvider: TechnicalReportProvider,
) : ClientService() {
    override suspend fun handleLifecycleEvent(lifecycleEvent: ClientLifecycleEvent) {
        when (lifecycleEvent) {
            is ClientLifecycleEvent.OnAvatarTechnicalReportReceived -> {
                // The provider builds the report from the event's params, and the result goes
                // straight to the channel.
                channel.sendTechnicalReport(technicalReportProvider.technicalReport(lifecycleEvent.params))
            }
            else -> Unit
        }
    }
}
