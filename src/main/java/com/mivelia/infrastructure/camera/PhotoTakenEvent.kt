package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FileEntry

/**
 * Event carrying a newly taken media file entry.
 */
class PhotoTakenEvent(val value: FileEntry)
