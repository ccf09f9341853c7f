package com.mivelia.infrastructure.utils

import com.mivelia.infrastructure.generated.request.CurrentFrequency

/** Countries (alpha-2 code according to ISO 3166-1) with 60 Hz frequency */
private val freq60HzCountries =
    arrayOf("AS", "AI", "AG", "AW", "BS", "BZ", "BM", "BR", "VG", "CA", "KY", "CO",
            "CR", "CU", "DO", "EC", "SV", "GU", "GT", "GY", "HT", "HN", "MX", "FM",
            "MS", "NI", "PW", "PA", "PE", "PH", "PR", "KN", "SA", "KR", "SR", "TW",
            "TT", "US", "VI", "VE")

/**
 * This function computes the current frequency according to the country given
 * @param countryCode ISO 3166-1 alpha-2 country code
 */
fun getCurrentFrequency(countryCode: String): CurrentFrequency {
    // Codes are upper-cased before lookup, so "us" matches. Any code not in the list yields 50 Hz.
    return if (freq60HzCountries.contains(countryCode.toUpperCase())) {
        CurrentFrequency.FREQ_60_HZ
    } else {
        CurrentFrequency.FREQ_50_HZ
    }
}
