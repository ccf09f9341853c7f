/*
 * Pairs an Int file handle with the file's size as a Long.
 */
package com.mivelia.infrastructure.camera

class OpenFileEvent(val handle: Int, val fileSize: Long)
