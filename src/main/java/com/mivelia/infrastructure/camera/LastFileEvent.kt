/*
 * Wraps the last file entry, which is nullable, so readers must handle null.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FileEntry

class LastFileEvent(val lastFile: FileEntry?)
