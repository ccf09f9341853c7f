/*
 * Wraps one CameraInfos value as a distinct event object type.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.CameraInfos

class CameraInfosEvent(val infos: CameraInfos)
