package com.mivelia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.jsonrpc.JsonRpcError;
import com.mivelia.camera.simulator.jsonrpc.JsonRpcResult;
import com.mivelia.camera.simulator.protocol.datamodel.results.WifiTokenResult;
import com.mivelia.infrastructure.generated.transport.PacketConst;
import com.mivelia.infrastructure.generated.transport.WifiPacket;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.mjpeg.JpegDecoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the camera's Wi-Fi (no device here): listens on a TCP port of this machine, on the
 * loopback only, and plays the camera behind it with the project's simulator, through the
 * camera-side helper that the stand-ins share (SimulatorCamera). The packets that the app sends go
 * to the simulator, but for its Wi-Fi packets, which this radio answers itself: the
 * token is taken only when it is the one the camera's Wi-Fi was started with, a keep-alive is
 * answered at once. The live view frames (JPEG) that the simulator sends are not sent on the link
 * but encoded as H.264 (jcodec) and sent as RTP datagrams to the app's UDP port, each access unit
 * whole in itself: an access unit delimiter, SPS, PPS, then an IDR slice. Stops by itself when no
 * app connects for 30 s, or on close(); its link ends when the camera's Wi-Fi is stopped.
 */
public class WifiCamera {

    private static final int WIFI = 4, FRAME = 6;

    /** RTP: dynamic payload type, a 90 kHz clock, datagrams of at most this many payload bytes. */
    private static final int PAYLOAD_TYPE = 96, MAX_PAYLOAD = 1400;

    private final Gson gson = new Gson();
    private final SimulatorService simulator;
    private final ServerSocket server;
    private final DatagramSocket rtp;
    private final AtomicReference<byte[]> nextFrame = new AtomicReference<>();
    private volatile Socket link;
    private volatile int rtpPort;
    private volatile boolean closed;
    private int sequenceNumber;

    public WifiCamera(SimulatorService simulator) throws IOException {
        this.simulator = simulator;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(30_000);
        rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "WifiCamera");
        accept.setDaemon(true);
        accept.start();
        Thread encoder = new Thread(this::encode, "WifiCameraEncoder");
        encoder.setDaemon(true);
        encoder.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Where the live view goes: the app's UDP port on this machine. */
    public void sendLiveViewTo(int port) {
        rtpPort = port;
    }

    /** Goes out of reach: the link is reset, as a network left is, and nothing listens. */
    public void close() {
        closed = true;
        try {
            server.close();
            Socket current = link;
            if (current != null) {
                current.setSoLinger(true, 0);
                current.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
        rtp.close();
    }

    /** One app at a time: a retry connects again. */
    private void accept() {
        try {
            while (!closed) {
                try (Socket socket = server.accept()) {
                    link = socket;
                    serve(socket);
                }
            }
        } catch (SocketTimeoutException e) {
            close();
        } catch (IOException e) {
            // Closed.
        }
    }

    private void serve(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        SimulatorCamera camera = new SimulatorCamera(simulator);
        camera.pump(new SimulatorCamera.Link() {
            private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

            /** The simulator's bytes, in whole packets: frames go out as RTP, the rest on the link. */
            @Override
            public void send(byte[] data, int offset, int length) throws IOException {
                pending.write(data, offset, length);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(pending.toByteArray()));
                byte[] packet;
                int read = 0;
                while ((packet = readPacket(in)) != null) {
                    read += packet.length;
                    if (type(packet) == FRAME) {
                        nextFrame.set(Arrays.copyOfRange(packet, PacketConst.HEADER_SIZE, packet.length));
                    } else {
                        synchronized (out) {
                            out.write(packet);
                        }
                    }
                }
                byte[] rest = Arrays.copyOfRange(pending.toByteArray(), read, pending.size());
                pending.reset();
                pending.write(rest, 0, rest.length);
            }

            @Override
            public void cameraClosed() {
                try {
                    socket.close();
                } catch (IOException e) {
                    // Already closed.
                }
            }
        }, 512 * 1024);
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] packet;
            while ((packet = readPacket(in)) != null) {
                if (type(packet) == WIFI) {
                    String answer = answer(new String(packet, PacketConst.HEADER_SIZE, packet.length - PacketConst.HEADER_SIZE, StandardCharsets.UTF_8));
                    byte[] data = WifiPacket.create(answer).getData();
                    synchronized (out) {
                        out.write(data);
                    }
                } else {
                    camera.write(packet, 0, packet.length);
                }
            }
        } catch (IOException e) {
            // The app has gone.
        } finally {
            link = null;
            camera.close();
        }
    }

    private String answer(String json) {
        JsonObject call = gson.fromJson(json, JsonObject.class);
        int id = call.get("id").getAsInt();
        switch (call.get("method").getAsString()) {
            case "dxo_wifi_token":
                String token = call.getAsJsonObject("params").get("wifi_token").getAsString();
                if (token.equals(simulator.getWifiToken())) {
                    return gson.toJson(new JsonRpcResult(id, gson.toJsonTree(new WifiTokenResult())));
                }
                return gson.toJson(new JsonRpcError(id, -1, "Wrong Wi-Fi token"));
            case "dxo_wifi_keep_alive":
                return gson.toJson(new JsonRpcResult(id));
            default:
                return gson.toJson(new JsonRpcError(id, -32600, "Invalid request"));
        }
    }

    /**
     * Encodes the latest frame while a link is up; frames that come meanwhile replace it. When the
     * camera's Wi-Fi is stopped, its link ends.
     */
    private void encode() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        JpegDecoder decoder = new JpegDecoder();
        while (!closed) {
            Socket current = link;
            if (current != null && simulator.getWifiToken() == null) {
                try {
                    current.close();
                } catch (IOException e) {
                    // Already closed.
                }
            }
            byte[] jpeg = nextFrame.getAndSet(null);
            if (jpeg == null || link == null || rtpPort == 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            Picture decoded = decoder.decodeFrame(ByteBuffer.wrap(jpeg), Picture.create(2048, 2048, ColorSpace.YUV444).getData());
            Picture picture = Picture.create(decoded.getWidth(), decoded.getHeight(), ColorSpace.YUV420J);
            ColorUtil.getTransform(decoded.getColor(), ColorSpace.YUV420J).transform(decoded, picture);
            ByteBuffer slices = encoder.encodeIDRFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture)));
            ByteArrayOutputStream unit = new ByteArrayOutputStream();
            // Access unit delimiter: any slice type.
            unit.write(new byte[]{0, 0, 0, 1, 9, (byte) 0xF0}, 0, 6);
            unit.write(slices.array(), slices.arrayOffset() + slices.position(), slices.remaining());
            // The 90 kHz clock.
            send(unit.toByteArray(), (int) (System.nanoTime() / 1_000_000 * 90));
        }
    }

    /** One access unit: datagrams that share its timestamp, the last one marked. */
    private void send(byte[] unit, int timestamp) {
        for (int offset = 0; offset < unit.length; offset += MAX_PAYLOAD) {
            int length = Math.min(MAX_PAYLOAD, unit.length - offset);
            boolean last = offset + length == unit.length;
            ByteBuffer datagram = ByteBuffer.allocate(12 + length).order(ByteOrder.BIG_ENDIAN);
            datagram.put((byte) 0x80).put((byte) ((last ? 0x80 : 0) | PAYLOAD_TYPE)).putShort((short) sequenceNumber++)
                    .putInt(timestamp).putInt(0x0E1F1CA3).put(unit, offset, length);
            try {
                rtp.send(new DatagramPacket(datagram.array(), datagram.capacity(), new InetSocketAddress(InetAddress.getLoopbackAddress(), rtpPort)));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A whole packet (header and payload), or null when the stream ends before one is whole. */
    private static byte[] readPacket(DataInputStream in) throws IOException {
        byte[] header = new byte[PacketConst.HEADER_SIZE];
        try {
            in.readFully(header);
            byte[] packet = Arrays.copyOf(header, PacketConst.HEADER_SIZE + ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
            in.readFully(packet, header.length, packet.length - header.length);
            return packet;
        } catch (EOFException e) {
            return null;
        }
    }

    private static int type(byte[] packet) {
        return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
    }
}
