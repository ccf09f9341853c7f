/*
 * Carries a single succeeded flag for the end of a get-file transfer.
 */
package com.mivelia.infrastructure.camera

class GetFileEndedEvent(val succeeded: Boolean)
