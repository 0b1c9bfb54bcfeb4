/*
 * Declares a source that builds a TechnicalReport from string parameters.
 */
package ai.ixsabex.client.utils

import ai.ixsabex.client.model.TechnicalReport

interface TechnicalReportProvider {
    fun technicalReport(parameters: Map<String, String>): TechnicalReport
}
