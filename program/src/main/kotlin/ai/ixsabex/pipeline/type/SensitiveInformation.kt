/*
 * Lists kinds of sensitive personal and financial data as enum constants.
 */
package ai.ixsabex.pipeline.type

enum class SensitiveInformation {
    BirthNumber,
    PIN,
    Password,
    CardNumber,
    CVV,
    BankAccount,
    Email,
    PhoneNumber,
    SSN,
    LicenseNumber
}
