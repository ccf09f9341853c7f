/*
 * Gives every MediaRequest.Listener callback an empty body, so a listener can extend this class
 * and override only the events it needs, such as onSuccess or onError.
 */
package com.mivelia.infrastructure.medias.requests;

import com.mivelia.infrastructure.generated.transport.FilePacket;

public class SimpleMediaRequestListener implements MediaRequest.Listener {

    @Override
    public void onFileOpen(MediaRequest request, int handle, long size) {
    }

    @Override
    public void onFileReceive(MediaRequest request, byte[] data, int size) {
    }

    @Override
    public void onFilePacketReceive(MediaRequest request, FilePacket packet) {
    }

    @Override
    public void onError(MediaRequest request) {
    }

    @Override
    public void onSuccess(MediaRequest request) {
    }

    @Override
    public void onCancel(MediaRequest request) {
    }
}
