/*
 * Backs each connector that BaseContext declares with a ServiceConnector for the matching service
 * class, so the interface's default getters provide all the derived accessors and state fallbacks.
 */
package com.mivelia.one.base

import com.mivelia.infrastructure.camera.CameraMediaService
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.communication.CommunicationService
import com.mivelia.infrastructure.stream.QuickviewService
import com.mivelia.infrastructure.stream.ViewfinderService
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.NotificationService
import com.mivelia.one.app.StateService
import com.mivelia.one.app.device.DeviceMediaService

class BaseContextImpl : BaseContext {
    /**
     * Connectors are created when the instance is constructed, and each BaseContextImpl owns its
     * own set, so two instances never share connectors.
     */
    override val cameraServiceConnector = ServiceConnector(CameraService::class.java)
    override val communicationServiceConnector = ServiceConnector(CommunicationService::class.java)
    override val cameraMediaServiceConnector = ServiceConnector(CameraMediaService::class.java)
    override val deviceMediaServiceConnector = ServiceConnector(DeviceMediaService::class.java)
    override val quickviewServiceConnector = ServiceConnector(QuickviewService::class.java)

    override val notificationServiceConnector = ServiceConnector(NotificationService::class.java)
    override val stateServiceConnector = ServiceConnector(StateService::class.java)
    /**
     * The viewfinder connector is not declared in BaseContext, so it is reachable only through a
     * BaseContextImpl reference.
     */
    val viewfinderServiceConnector = ServiceConnector(ViewfinderService::class.java)
}
