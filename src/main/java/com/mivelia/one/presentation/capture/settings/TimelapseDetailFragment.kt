package com.mivelia.one.presentation.capture.settings

const val SECOND_IN_MINUTE = 60
const val SECOND_IN_HOUR = SECOND_IN_MINUTE * 60
const val SECOND_IN_DAY = SECOND_IN_HOUR * 24

const val DAY_POS = 0
const val HOUR_POS = 1
const val MINUTE_POS = 2
const val SECOND_POS = 3

/**
 * Splits a second count into [days, hours, minutes, seconds]; e.g. 90061 gives [1, 1, 1, 1].
 */
fun parseTimeValueIntoTimeArray(timeValue: Int): IntArray {
    val days = timeValue / SECOND_IN_DAY
    val hours = (timeValue % SECOND_IN_DAY) / SECOND_IN_HOUR
    val minutes = (timeValue % SECOND_IN_HOUR) / SECOND_IN_MINUTE
    val seconds = timeValue % SECOND_IN_MINUTE
    return intArrayOf(days, hours, minutes, seconds)
}

/**
 * -1 marks a hidden day or second picker. It is written back as 0 into the caller's array before
 * summing.
 */
fun parseTimeArrayIntoTimeValue(timeInArray: IntArray): Int {
    if (timeInArray[SECOND_POS] == -1) {
        timeInArray[SECOND_POS] = 0
    }
    if (timeInArray[DAY_POS] == -1) {
        timeInArray[DAY_POS] = 0
    }
    return timeInArray[SECOND_POS] + timeInArray[MINUTE_POS] * SECOND_IN_MINUTE + timeInArray[HOUR_POS] * SECOND_IN_HOUR + timeInArray[DAY_POS] * SECOND_IN_DAY
}
