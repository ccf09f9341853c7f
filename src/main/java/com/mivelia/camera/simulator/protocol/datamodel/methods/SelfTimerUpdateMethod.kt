/*
 * Data holder for one self-timer update, carrying its parameter as text.
 */
package com.mivelia.camera.simulator.protocol.datamodel.methods

data class SelfTimerUpdateMethod(val param: String)
