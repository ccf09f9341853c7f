/*
 * Carries a bandwidth value in bytes per second, as a float.
 */
package com.mivelia.infrastructure.communication

class WifiBandwidthEvent(val bytesPerSecond: Float)
