/*
 * Wraps a files list; the ArrayList is stored by reference, not copied.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FileEntry

import java.util.ArrayList

class FilesListEvent(val filesList: ArrayList<FileEntry>)
