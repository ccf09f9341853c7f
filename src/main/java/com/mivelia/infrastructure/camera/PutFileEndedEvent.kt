/*
 * Carries a single succeeded flag for the end of a put-file transfer.
 */
package com.mivelia.infrastructure.camera

class PutFileEndedEvent(val succeeded: Boolean)
