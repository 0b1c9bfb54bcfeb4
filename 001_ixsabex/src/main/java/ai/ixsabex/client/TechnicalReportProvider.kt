package ai.ixsabex.client

import ai.ixsabex.client.model.TechnicalReport

/**
 * Supplies the report data sent for SendTechnicalReport.
 */
interface TechnicalReportProvider {

    /**
     * Returns the current technical report.
     *
     * @return The current [TechnicalReport].
     */
    fun technicalReport(): TechnicalReport
}
