/*
 * Tests the Czech normalizer on text meant for speech. Numbers, phone numbers and decimals become
 * Czech words. Crown and gigabyte amounts take the grammatical form their count needs. SMS and AI
 * are spelled out as spoken. The surrounding quotes and spaces are removed.
 */
package ai.ixsabex.text

import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class ElevenLabsCzNormalizerTest {

    @Test
    fun `Czech text is made ready for speech`() {
        assertEquals(
            "Zavolejte na plus čtyřistadvacet stodvacettři čtyřistapadesátšest sedmsetosmdesátdevět. " +
                "Tarif za dvěstě korun má tři gigabajty a pošle sto esemes. ej áj vás zdraví, naschledanou!",
            ElevenLabsCzNormalizer.normalize("\"Zavolejte na +420 123 456 789. Tarif za 200 Kč má 3 GB a pošle 100 SMS. AI vás zdraví, nashledanou!\" ")
        )
    }

    @Test
    fun `numbers and phone numbers are read in words, with decimals and leading zeros`() {
        // Decimals use a comma. The word for "whole" changes with the integer part, and the digits
        // after the comma are read as a number, so 12,20 ends in twenty.
        assertEquals("čtyřicetdva, jedna celá pět, tři celé nula pět, dvanáct celých dvacet, plus sedm", ElevenLabsCzNormalizer.normalize("42, 1,5, 3,05, 12,20, +7"))
        // Phone numbers are regrouped into threes. A leading zero is spoken, and dashes separate
        // groups like spaces.
        assertEquals("šestsetdva stodvacettři čtyřistapět, nula dvanáct třistačtyřicetpět šestsetsedmdesátosm",
            ElevenLabsCzNormalizer.normalize("602 12 34 05, 012-345-678"))
    }

    @Test
    fun `crowns and gigabytes take the Czech forms of their count`() {
        // A decimal crown amount splits into crowns and hellers, so 2,5 Kč gives two crowns and
        // fifty hellers. 0,01 Kč gives zero crowns and one heller.
        assertEquals(
            "jednu korunu, dvě koruny, čtyři koruny, pět korun, dvě koruny a padesát haléřů, deset korun a pět haléřů, nula korun a jeden haléř",
            ElevenLabsCzNormalizer.normalize("1 Kč, 2 Kč, 4 koruny, 5 korun, 2,5 Kč, 10,05 Kč, 0,01 Kč")
        )
        // 5GB without a space is handled the same way.
        assertEquals("jeden gigabajt, dva gigabajty, čtyři gigabajty, pět gigabajtů, jedna celá pět gigabajtů",
            ElevenLabsCzNormalizer.normalize("1 GB, 2 GB, 4 GB, 5GB, 1,5 GB"))
        // Counts of more than three digits are left as they are, like other numbers.
        assertEquals("Stojí 1500 Kč a má 1024 GB", ElevenLabsCzNormalizer.normalize("Stojí 1500 Kč a má 1024 GB"))
    }
}
