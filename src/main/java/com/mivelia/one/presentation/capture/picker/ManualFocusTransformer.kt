package com.mivelia.one.presentation.capture.picker

/**
 * Class responsible for transforming distances expressed as floats to readable strings.
 *
 *
 * This class is currently developed to work for the [FocusPicker].
 */
object ManualFocusTransformer {
    private var isMetricSystemCountry = true

    /**
     * Formats an inverse distance as a readable distance with its unit.
     *
     * @param distance Inverse of the actual distance, as expressed on the picker (in m-1)
     */
    fun getDistanceString(distance: Float): String {
        // Trivial
        if (distance <= 0) return "∞"
        val unit: String
        val isTwoDigits: Int
        val real: Float
        if (isMetricSystemCountry) {
            val distanceM = 1 / distance
            if (distanceM >= 1) {
                unit = "m"
                isTwoDigits = 0
                real = distanceM
            } else {
                unit = "cm"
                isTwoDigits = 1
                real = distanceM * 100
            }
        } else {
            // 39.37008 inches per metre, so this value is in inches.
            val distanceInches = 39.37008f / distance
            when {
                distanceInches >= 36 -> {
                    unit = "yd"
                    isTwoDigits = 0
                    real = distanceInches / 36
                }
                distanceInches >= 12 -> {
                    unit = "ft"
                    isTwoDigits = 1
                    real = distanceInches / 12
                }
                else -> {
                    unit = "in"
                    isTwoDigits = 1
                    real = distanceInches
                }
            }
        }
        // Only metres and yards get decimals, and only below 10. Values from 1.2 upward get one
        // decimal, and values below that get two: 0.9 gives "1.11 m". Other units are rounded, so
        // 5 gives "20 cm". String.format uses the default locale's decimal separator.
        val value = if (isTwoDigits == 0 && !(real >= 10)) {
            if (real >= 1.2f)
                String.format("%.1f", real)
            else String.format("%.2f", real)
        } else {
            String.format("%.0f", real)
        }
        return value + " " + unit
    }
}
