/*
 * Wraps one FileEntry for a raw photo, kept separate from PhotoTakenEvent.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FileEntry

class PhotoTakenRawEvent(val value: FileEntry)
