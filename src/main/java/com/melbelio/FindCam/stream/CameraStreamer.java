/*
 * Connects to a camera through a shared WF_NetAPI instance, sorts incoming packets into a video
 * queue and an audio queue, and decodes each queue on its own worker thread. Those threads drive
 * display, playback, recording and snapshots. The network callbacks reach every CameraStreamer
 * registered on the static API, so each instance ignores callbacks whose custom data is not its
 * own instanceId. VideoPlayThread sends JPEG frames or decoded YUV frames to the renderer, the
 * listeners and the recorder, and AudioPlayThread decodes audio into an AudioTrack and also feeds
 * the recorder. The expected call order is initModules, create, openConnection, then
 * closeConnection and destroySession, with uninitModules last. The recording flag and the recorder
 * handle are shared by the caller and both worker threads under this object's monitor.
 */
package com.melbelio.FindCam.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.view.FrameRenderer;
import com.utility.WF_ACodec;
import com.utility.WF_AVRecord;
import com.utility.WF_VCodec;
import com.wifi.ControlListener;
import com.wifi.FrameListener;
import com.wifi.StreamListener;
import com.wifi.StreamPacket;
import com.wifi.WF_NetAPI;
import com.wifi.WifiInfo2;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 摄像头音视频流的连接、解码、播放、录像与截图
 */
public class CameraStreamer implements FrameListener, ControlListener {
    public static final String deviceAddress = UfcApp.deviceIp;

    /**
     * One network API object serves every instance, so callbacks from it carry custom data that is
     * used to find the right instance.
     */
    private static WF_NetAPI netApi = null;
    private static int instanceCount = 0;
    /**
     * Each handle is kept in a one-element array so the native calls can write the created handle
     * back into it; -1 means the handle has not been created.
     */
    int[] netHandle = new int[1];
    int[] videoCodecHandle = new int[1];
    int[] audioCodecHandle = new int[1];
    int[] recordHandle = new int[1];
    int[] msgHandle = new int[1];

    int sampleRate = 0;
    int audioType = 0;
    int videoType = 0;
    int instanceId = 0;         //每个CameraStreamer对象有不同的ID，如果不同就不处理，因为ControlListener和FrameListener用的是通用的
    boolean mjpegPaused=false;
    boolean recording=false;
    /**
     * Set when recording starts so that the codec-28 video path writes nothing to the recorder
     * until a packet with flags 0 arrives.
     */
    boolean recordAwaitingKeyFrame=false;
    /**
     * Filled by the network callback thread and drained by the video and audio worker threads,
     * which poll it.
     */
    private ByteQueue videoQueue=new ByteQueue();
    private ByteQueue audioQueue=new ByteQueue();
    private AudioPlayThread audioThread=null;
    private VideoPlayThread videoThread=null;
    private AudioTrack audioTrack=null;
    private Object frameLock=new Object();
    private FrameRenderer renderer=null;
    /**
     * Static, so at most one AudioTrack is open across all instances; openAudioTrack refuses while
     * this is true.
     */
    private static boolean audioOpened=false;
    /**
     * Receives one decoded YUV frame when a snapshot is requested; SnapshotThread rebuilds its
     * chroma in place before JPEG compression.
     */
    private byte[] snapshotBuffer=new byte[3110400];
    WifiInfo2 softApInfo = null;
    private LinkedList<StreamListener> m_listIStream = new LinkedList<StreamListener>();

    {
        // The initializer and initModules can both create the shared API, so the first of the two
        // to run creates it and the other reuses it.
        if (netApi == null) {
            netApi = new WF_NetAPI();
        }
        netHandle[0] = -1;
        videoCodecHandle[0] = -1;
        audioCodecHandle[0] = -1;
        recordHandle[0] = -1;
        msgHandle[0] = -1;
    }

    /**
     * Must run before create or openConnection so the network, video codec, audio codec and
     * recorder libraries are initialised.
     */
    public static void initModules() {
        if (netApi == null) {
            netApi = new WF_NetAPI();
        }
        netApi.WFNET_Init();
        WF_VCodec.WFVC_Init();
        WF_ACodec.WFAC_Init();
        WF_AVRecord.WFREC_Init();
    }

    /**
     * Tears down the libraries that initModules set up, so every instance should already be closed
     * and destroyed.
     */
    public static void uninitModules() {
        netApi.WFNET_Uninit();
        WF_VCodec.WFVC_Uninit();
        WF_ACodec.WFAC_Uninit();
        WF_AVRecord.WFREC_Uninit();
    }

    public CameraStreamer() {
        // The value taken here is later passed to WFNET_Create and WFNET_MsgSetCallback, so
        // callbacks for this instance come back tagged with it.
        instanceId = instanceCount;
        instanceCount++;
    }

    public void addListener(StreamListener listener) {
        synchronized (m_listIStream) {
            // contains compares with equals, so a listener equal to one already registered is not
            // added a second time.
            if (listener != null && !m_listIStream.contains(listener)) {
                m_listIStream.addLast(listener);
            }
        }
    }

    public void removeListener(StreamListener listener) {
        synchronized (m_listIStream) {
            if (listener != null && !m_listIStream.isEmpty()) {
                // Removes only the first entry that is the same object as the argument; a list
                // without the listener is left unchanged.
                for (int i = 0; i < m_listIStream.size(); i++) {
                    if (m_listIStream.get(i) == listener) {
                        m_listIStream.remove(i);
                        break;
                    }
                }
            }
        }
    }

    private void notifyVideoSize(int w, int h) {
        synchronized (m_listIStream) {
            for (int i = 0; i < m_listIStream.size(); i++) {
                m_listIStream.get(i).onResolutionChanged(w, h);
            }
        }
    }

    /**
     * Listeners are called while the list lock is held, on the caller's thread: the video worker
     * for type 8 and the handler's looper for type 1.
     */
    private void dispatchData(int datatype, byte[] buf, int len) {
        synchronized (m_listIStream) {
            for (int i = 0; i < m_listIStream.size(); i++) {
                m_listIStream.get(i).onDataReceived(datatype, buf, len);
            }
        }
    }

    /**
     * 创建网络句柄并注册数据与消息回调
     */
    public int create(FrameRenderer renderer) {
        this.renderer=renderer;
        // The instanceId given here is the custom data that onFrameReceived and onControlReply
        // later compare against.
        int ret = netApi.WFNET_Create(netHandle, instanceId);
        // Listeners are registered only when creation succeeds, so a failed create never receives
        // callbacks.
        if (ret >= 0) {
            netApi.regAPIListener(this);
            netApi.regAPIMsgListener(this);
        }
        return ret;
    }

    /**
     * Unregisters first so that no callback reaches this instance while its network handle is
     * being destroyed.
     */
    public void destroySession() {
        netApi.unregAPIListener(this);
        netApi.unregAPIMsgListener(this);
        netApi.WFNET_Destroy(netHandle);
        if (recordHandle[0] > -1) {
            WF_AVRecord.WFREC_Destroy(recordHandle);
        }
    }

    /**
     * Stays false until the video thread has shown a frame, and is always false when no connection
     * is open.
     */
    public boolean hasVideoFrame(){
        if(videoThread==null) return false;
        return videoThread.hasFirstFrame();
    }

    public int setNetProperty(String key, String value) {
        return netApi.WFNET_SetProperty(netHandle[0], key, value);
    }

    int camType = -1; // 摄像头类型
    int cpuType = -1; // CPU类型

    public int openConnection(String url) {
        // 首次连接时向设备查询摄像头类型和CPU类型
        if (camType < 0) {
            // The device answers this fixed 24-byte request; the camera type is read from 4 bytes
            // before the end of the reply and the CPU type from 8 bytes before it.
            byte[] pResp = new byte[128];
            byte[] pBuf = new byte[24];
            Arrays.fill(pResp, (byte) 0);
            Arrays.fill(pBuf, (byte) 0);
            pBuf[0] = 2;
            pBuf[4] = 16;
            pBuf[8] = (byte) 254;
            pBuf[10] = 8;
            int ret = netApi.WFNET_TcpMsgSend(UfcApp.deviceIp, 54188, pBuf, pBuf.length, pResp, pResp.length);
            // For example, a 20-byte reply gives camType from byte 16 and cpuType from byte 12,
            // while a reply of 3 bytes or fewer leaves both at -1, so the query is sent again on
            // the next call.
            if (ret > 3) {
                camType = pResp[ret - 4] & 0xFF;
                if (ret > 7) {
                    cpuType = pResp[ret - 8] & 0xFF;
                }
            }
        }
        System.out.println("WF_AVObj m_u8CpuType=" + cpuType +",m_u8CamType=" + camType + ", g_u8CamType=" +UfcApp.devTypeDefault);
        // 设备号验证
        if (UfcApp.devTypeDefault == UfcApp.devType30W) {
            if (camType != UfcApp.devType30W) { return -2; }
        }
        // When the device reports CPU type 7, the caller's URL is replaced by UfcApp.rtspUrl.
        if(cpuType==7) {
            url=UfcApp.rtspUrl;
        }

        int ret = netApi.WFNET_Open(netHandle[0], url);
        System.out.println("[WF_AVObj.API_Connect] m_handleNet[0]=" + netHandle[0] + "," + url);
        if (ret >= 0) {
            // Reset so that snapshot and recording setup do not use the codec from an earlier
            // session before the first new video packet sets it again.
            videoType = 0;
            // The worker threads are started only once per connection; they keep running until
            // closeConnection stops them.
            if(videoThread==null) {
                videoThread=new VideoPlayThread();
                videoThread.start();
            }
            if(audioThread ==null) {
                audioThread=new AudioPlayThread();
                audioThread.start();
            }
        }

        return ret;
    }

    public void closeConnection() {
        // Does nothing unless a network handle was created. Both threads are joined, so their
        // codecs are destroyed before this method returns.
        if (netHandle[0] > -1) {
            netApi.WFNET_Close(netHandle[0]);
            System.out.println("m_objNetAPI.WFNET_Close, m_handleNet[0]=" + netHandle[0]);
            if (videoThread != null) {
                videoThread.stopAndJoin();
                videoThread = null;
            }
            if(audioThread!=null){
                audioThread.stopAndJoin();
                audioThread=null;
            }
        }
    }

    public int startRecording(String filepath) {
        int ret = 0;
        // Returns 0 and changes nothing while a recording is already running.
        if (recording) { return ret; }

        if (recordHandle[0] < 0) {
            ret = WF_AVRecord.WFREC_Create(recordHandle);
        } else {
            ret = -1;
        }

        if (recordHandle[0] > -1) {
            // The recorder's audio input follows the codec seen by the audio thread: 86018 becomes
            // two-channel aac, and any other value becomes one-channel g711a.
            if (audioType == 86018) {
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_a_stream_type", "aac");
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_a_channel_num", "2");
                System.out.println("WFREC_Open,0, aac 2");
            } else {
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_a_stream_type", "g711a");
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_a_channel_num", "1");
                System.out.println("WFREC_Open,0, g711a 1");
            }
            // sampleRate stays 0 until the audio thread has read its first packet, and in that
            // case the rate property is not set.
            if (sampleRate != 0) {
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_a_sample_rate", sampleRate + "");
                System.out.println("WFREC_Open,0, m_nSampleRate=" + sampleRate);
            }

            // For codec-8 video the recorder needs the frame size, which is taken from the first
            // decoded JPEG; the audio stream type is then set to an empty string, replacing the
            // value set above.
            if (videoType == 8) {
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_v_stream_type", "mjpeg");
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_v_stream_width", videoWidth + "");
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_v_stream_heigh", videoHeight + "");
                WF_AVRecord.WFREC_SetProperty(recordHandle[0], "input_a_stream_type", "");
                System.out.println("WFREC_Open,0, mjpeg=" + videoWidth + "x" + videoHeight);
            }

            ret = WF_AVRecord.WFREC_Open(recordHandle[0], filepath);
            if (ret >= 0) {
                // Only codec-28 frames wait for a key frame; codec-8 frames and audio are written
                // as soon as recording is true.
                recordAwaitingKeyFrame = true;
                recording=true;
            }
        }
        return ret;
    }

    /**
     * Synchronized on this object, the same monitor the worker threads hold while writing, so the
     * recorder is never closed in the middle of a write.
     */
    public synchronized void stopRecording(){
        if (recordHandle[0] > -1) {
            recording=false;
            recordAwaitingKeyFrame = false;
            WF_AVRecord.WFREC_Close(recordHandle[0]);
            WF_AVRecord.WFREC_Destroy(recordHandle);
        }
    }

    public void sendControlMessage(){
        if (msgHandle[0] < 0) {
            // The message channel is created on first use and reused afterwards; if creation
            // fails, nothing is sent and a later call tries again.
            int ret = netApi.WFNET_MsgCreate(msgHandle, deviceAddress, 8192, 5000);
            if (ret < 0) { return; }
            // Tagging the channel with instanceId lets onControlReply ignore replies meant for
            // other instances.
            netApi.WFNET_MsgSetCallback(msgHandle[0], instanceId);
        }

        netApi.WFNET_MsgSend(msgHandle[0], 5, null, 0);
    }

    public void requestSnapshot(String filepath){
        if(videoThread==null) return;
        // Setting the size to 0 marks a pending request, and the video thread fills it on its next
        // frame. Codec-8 frames are written straight to savePath by the video thread, so a
        // SnapshotThread is started only for decoded YUV frames.
        snapshotSize=0;
        savePath=filepath;
        if(videoType!= 8) new SnapshotThread(filepath).start();
    }

    public String getSavePath(){
        return savePath;
    }

    public void setMjpegPaused(boolean pause){
        mjpegPaused=pause;
    }

    // 即 implements FrameListener, ControlListener
    @Override
    public int onFrameReceived(byte[] buf, int len, int customData) {
        // Callbacks for another instance return -1 and leave both queues alone.
        if (customData != instanceId) { return -1; }
        int ret = 0;
        StreamPacket packet = new StreamPacket();
        packet.setData(buf);
        // Codecs below 0x10000 are video and those above it are audio. Codec 1 is sent to the
        // handler instead of being queued, and audio codecs other than 65543 and 86018 are
        // dropped.
        if (packet.getCodec() < 0x10000) {
            if (packet.getCodec() == 1) {
                // The whole buffer, header included, goes through the handler so the listeners
                // receive it on the looper of the thread that built this object.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = buf;
                handler.sendMessage(msg);
            } else {
                videoQueue.enqueue(buf, len);
            }
        } else if (packet.getCodec() == 65543) {
            audioQueue.enqueue(buf, len);
        } else if (packet.getCodec() == 86018) {
            audioQueue.enqueue(buf, len);
        }
        return ret;
    }

    @Override
    public int onControlReply(int type, byte[] buf, int len, int customData) {
        if (customData != instanceId) { return -1; }
        switch (type) {
            case 6:
            // Only the first reply is parsed; later replies of type 6 keep and log the stored
            // info.
            if (softApInfo == null) {
                softApInfo = new WifiInfo2(buf);
            }
            System.out.println("IOCTRL_TYPE_GET_SOFT_AP_INFO_RESP, ssid=" + softApInfo.getSsid());
            break;
            case 8:
                // The result is the first byte of the reply, read as unsigned.
                int nResult = buf[0] & 255;
                System.out.println("IOCTRL_TYPE_SET_SOFT_AP_INFO_RESP, nResult=" + nResult);
            break;
            case 69:
                // A type-69 reply starts a new snapshot into the path of the previous request.
                requestSnapshot(savePath);
            break;
        }

        return 0;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    byte[] buf = (byte[]) msg.obj;
                    dispatchData(1, buf, buf.length);
                    break;
            }
        }
    };

    int videoWidth=0;
    int videoHeight=0;
    String savePath=null;
    /**
     * 0 means a snapshot is pending; any other value means none is pending or the frame has been
     * captured. The starting value of 1 means no request.
     */
    int snapshotSize=1;
    class VideoPlayThread extends Thread {
        volatile boolean running=true;
        /**
         * Both buffers must stay large enough for a decoded frame, because outSize is reset to
         * decodedYuv's length before every decode.
         */
        long spareTimestamp=0;
        StreamPacket packet = new StreamPacket();
        boolean needKeyFrame = true;
        int[] outSize = new int[1];
        int[] outWidth = new int[1];
        int[] outHeight = new int[1];
        byte[] decodedYuv = new byte[3110400];
        long decodeStartTime = 0, decodeEndTime = 0, timeOffsetC = 0;
        long firstFrameTime = 0, nowMillis = 0, firstTimestamp = 0;

        @Override
        public void run() {
            super.run();
            // The video codec is created and destroyed on this thread, so it exists only while the
            // thread runs.
            WF_VCodec.WFVC_Create(videoCodecHandle);
            System.out.println("----ThreadPlayVideo going...");
            outSize[0] = 0;
            outWidth[0] = 0;
            outHeight[0] = 0;
            // Drops packets queued before the thread started, so decoding begins with fresh data.
            videoQueue.removeAll();
            while(running){
                // The queue is polled with a 4 ms sleep rather than blocking; stopAndJoin ends the
                // loop within one sleep or one frame.
                if(videoQueue.isEmpty()){
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                byte[] data = videoQueue.dequeue();
                if(data==null) continue;
                decodeVideoFrame(data);
            }
            WF_VCodec.WFVC_Destroy(videoCodecHandle);
            System.out.println("===ThreadPlayVideo exit.");
        }

        public boolean hasFirstFrame(){
            // Set by the first codec-8 packet or by the first rendered codec-28 frame.
            return firstFrameTime!=0;
        }

        public void stopAndJoin(){
            running=false;
            if(isAlive()){
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while(!videoQueue.isEmpty()) videoQueue.dequeue();
            // Clearing the size means the next session sends a size notice again for codec 28 and
            // measures a new JPEG for codec 8.
            videoWidth=0;
            videoHeight=0;
        }

        private void decodeVideoFrame(byte[] data){
            packet.setData(data);
            // videoType tracks the codec of the latest packet, and startRecording and
            // requestSnapshot read it.
            videoType = packet.getCodec();
            switch (packet.getCodec()) {
                case 8:
                    // A JPEG stream counts as started even when paused, so hasVideoFrame turns
                    // true at once.
                    firstFrameTime=1;
                    if(mjpegPaused) break;
                    // Rejects packets whose header offset or length would place the JPEG outside
                    // the buffer after its 24-byte header.
                    if (packet.getHeaderOffset() < 0 || packet.getDataLength() < packet.getHeaderOffset()
                            || packet.getDataLength() > data.length - 24) {
                        break;
                    }

                    // the JPEG starts headerOffset bytes into the data and runs to its end
                    int jpegLength = packet.getDataLength() - packet.getHeaderOffset();
                    // For example, with a header offset of 4 and a data length of 1004, 1000 bytes
                    // are moved from index 28 to index 0. System.arraycopy handles this
                    // overlapping copy.
                    System.arraycopy(data, packet.getHeaderOffset() + 24, data, 0, jpegLength);
                    dispatchData(8, data, jpegLength);
                    // The size is measured only once per session, from the first JPEG that
                    // decodes.
                    if(videoWidth==0 || videoHeight==0){
                        Bitmap bmp=BitmapFactory.decodeByteArray(data, 0, jpegLength);
                        // a frame that does not decode leaves the size unknown until one does
                        if (bmp != null) {
                            videoWidth=bmp.getWidth();
                            videoHeight=bmp.getHeight();
                            System.out.println("MJpeg, m_nVideoWidth=" + videoWidth + ", m_nVideoHeight=" + videoHeight);
                        }
                    }

                    synchronized (CameraStreamer.this) {
                        if (recording) {
                            if (recordHandle[0] > -1) {
                                WF_AVRecord.WFREC_PutVideoFrame(recordHandle[0], data, jpegLength, packet.getTimestamp(), 1);
                            }
                        }
                    }

                    // The JPEG is written out as it is, so codec-8 snapshots need no
                    // SnapshotThread. Afterwards snapshotSize holds the packet length, which ends
                    // the request whether or not the write worked.
                    if (snapshotSize == 0) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(savePath);
                            fos.write(data, 0, jpegLength);
                            fos.flush();
                            fos.close();
                            System.out.println("doPlayVideo ok, size=" + jpegLength + "," + savePath);
                        } catch (Exception e) {
                            System.out.println("doPlayVideo, " + e.getMessage());
                            if (null != fos) {
                                try {
                                    fos.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        snapshotSize = packet.getDataLength();
                    }
                    break;
                case 28:
                    // Codec-28 payloads start right after the 24-byte header and must fit inside
                    // the buffer.
                    if (packet.getDataLength() < 0 || packet.getDataLength() > data.length - 24) {
                        break;
                    }
                    // After the thread starts, packets are dropped until one has flags 0; from
                    // then on every packet is decoded.
                    if(needKeyFrame ){
                        if(packet.getFlags() != 0) break;
                        else needKeyFrame = false;
                    }

                    System.arraycopy(data, 24, data, 0, packet.getDataLength());
                    // outSize is both input and output: it passes the buffer capacity and returns
                    // the decoded size, so it has to be reset before each call.
                    outSize[0] = decodedYuv.length;
                    decodeStartTime = System.currentTimeMillis();
                    int decodeRet = WF_VCodec.WFVC_Decode(videoCodecHandle[0], data, packet.getDataLength(), decodedYuv, outSize, null, null, null, null, outWidth, outHeight);
                    decodeEndTime = System.currentTimeMillis();
                    // 录像开始后从关键帧开始写入
                    if (recordAwaitingKeyFrame) {
                        if (packet.getFlags() == 0) {
                            recordAwaitingKeyFrame = false;
                        }
                    }

                    // The compressed packet is recorded before the decode result is checked, so
                    // packets that fail to decode are still written; flags 0 marks a key frame for
                    // the recorder.
                    if (!recordAwaitingKeyFrame) {
                        synchronized (CameraStreamer.this) {
                            if (recording) {
                                boolean bKeyFrame = packet.getFlags() == 0;
                                WF_AVRecord.WFREC_PutVideoFrame(recordHandle[0], data, packet.getDataLength(), packet.getTimestamp(), bKeyFrame ? 1 : 0);
                            }
                        }
                    }

                    if (decodeRet < 0) { break; }

                    // A change is detected by width only, and the listeners then receive the new
                    // width and height.
                    if (outWidth[0] != videoWidth) {
                        videoWidth = outWidth[0];
                        videoHeight = outHeight[0];
                        notifyVideoSize(videoWidth, videoHeight);
                        System.out.println("w=" + videoWidth + "xh=" + videoHeight);
                    }

                    if (snapshotSize == 0) {
                        // Copies the decoded frame once per request; snapshotSize then becomes the
                        // copied byte count, which SnapshotThread waits for.
                        System.arraycopy(decodedYuv, 0, snapshotBuffer, 0, outSize[0]);
                        snapshotSize = outSize[0];
                    }

                    long tmpStamp = packet.getTimestamp();
                    nowMillis = System.currentTimeMillis();
                    // The first frame, or any frame after the wall clock or the stream timestamp
                    // goes backwards, sets a new timing reference.
                    if (firstTimestamp == 0 || firstFrameTime == 0) {
                        firstTimestamp = tmpStamp;
                        firstFrameTime = nowMillis;
                    }

                    if (nowMillis < firstFrameTime || tmpStamp < firstTimestamp) {
                        firstTimestamp = tmpStamp;
                        firstFrameTime = nowMillis;
                    }

                    // Rendering happens under frameLock, and the renderer receives the codec's
                    // output buffer, which the next decode writes over.
                    synchronized (frameLock) {
                        System.out.println("out_yuv420Size[0]=" + outSize[0] + ", w=" + videoWidth + "xh=" + videoHeight);
                        if(renderer!=null) renderer.render(decodedYuv,videoWidth,videoHeight);
                    }

                    frameCounter++;
                    break;
            }
        }
    }

    private long frameCounter;
    /**
     * Waits for the video thread to capture a decoded YUV frame, then converts that frame to NV21,
     * compresses it to JPEG at quality 75 and writes it to the path it was given.
     */
    class SnapshotThread extends Thread{
        String path=null;

        public SnapshotThread(String filepath){
            path=filepath;
        }

        /**
         * Interleaves the planar U and V data after the Y plane into
         * the VU order used by NV21.
         */
        private void swapChromaPlanes(byte[] data, int width, int height){
            // Assumes the Y plane is followed by a quarter-size U plane and a quarter-size V
            // plane. For a 4x2 frame, U is at 8 to 9 and V at 10 to 11, and the result is V0 U0 V1
            // U1 at 8 to 11.
            int size = width * height;
            byte[] y = new byte[size];
            byte[] u = new byte[size / 4];
            byte[] v = new byte[size / 4];

            // U and V are copied out first, because the interleave writes over the same bytes they
            // are read from.
            System.arraycopy(data, size, u, 0, size / 4);
            System.arraycopy(data, size + size / 4, v, 0, size / 4);

            for (int i = 0; i < v.length; i++) {
                data[size + (2 * i)] = v[i];
                data[size + (2 * i) + 1] = u[i];
            }
        }

        @Override
        public void run() {
            System.out.println("ThreadSnapshot is going...");
            super.run();
            do{
                //wait until a decoded frame has been copied for the snapshot.
                if(snapshotSize>1) break;
                else{
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(videoThread==null) return;
                }
            }while(true);
            // Uses the size at the moment of capture, since videoWidth and videoHeight come from
            // the video thread.
            swapChromaPlanes(snapshotBuffer,videoWidth,videoHeight);
            YuvImage image = new YuvImage(snapshotBuffer, ImageFormat.NV21, videoWidth, videoHeight, null);
            ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();
            boolean bToJpg = image.compressToJpeg(new Rect(0, 0, videoWidth, videoHeight), 75, byteBuf);
            System.out.println("API_Snapshot, bToJpg=" + bToJpg);
            if (bToJpg) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(path);
                    fos.write(byteBuf.toByteArray());
                    fos.flush();
                    fos.close();
                    System.out.println("API_Snapshot(.): OK");
                } catch (Exception e) {
                    System.out.println("API_Snapshot(.): " + e.getMessage());
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    class AudioPlayThread extends Thread{
        byte[] audioBuffer = new byte[8192];
        int decodeResult = 0;
        int[] decodedLength = new int[1];
        StreamPacket packet = new StreamPacket();
        volatile boolean running=true;
        long timestampA = 0, timestampB = 0, timestampC = 0;
        int spareCount = 0;
        long timestampD = 0, timestampE = 0, lastTimestamp = 0;

        @Override
        public void run() {
            // Clears audio from an earlier session before the first packet is used to set up the
            // codec.
            audioQueue.removeAll();
            System.out.println("----ThreadPlayAudio going...");
            WF_ACodec.WFAC_Create(audioCodecHandle);
            boolean firstFrame=true;
            while(running) {
                if (audioQueue.isEmpty()) {
                    try {
                        Thread.sleep(6);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                byte[] data = audioQueue.dequeue();
                if(data==null) continue;
                packet.setData(data);
                // Skips packets shorter than the 24-byte header, or whose stated length does not
                // fit after the header.
                if (data.length < 24 || packet.getDataLength() < 0 || packet.getDataLength() > data.length - 24) {
                    continue;
                }
                // 首帧根据编码类型和采样率打开解码器与播放器
                if(firstFrame){
                    firstFrame=false;
                    // Bits above bit 0 select the sample rate. For example, flags 5 gives
                    // sampleType 2, so 44100 Hz, and unknown values fall back to 16000.
                    int flags = packet.getFlags();
                    int channelType = flags & 1;
                    int sampleType = flags >> 1;
                    int sampleRate = 16000;
                    switch (sampleType) {
                        case 0:
                            sampleRate = 8000;
                            break;
                        case 1:

                            sampleRate = 16000;
                            break;
                        case 2:
                            sampleRate = 44100;
                            break;
                        default:
                            sampleRate = 16000;
                    }

                    // The rate is published for startRecording, which passes it to the recorder.
                    CameraStreamer.this.sampleRate = sampleRate;
                    audioType = packet.getCodec();
                    // The decoder and the track are set up once, from the first valid packet:
                    // 65543 opens a mono 16-bit track and 86018 opens a stereo 16-bit track.
                    if (audioType == 65543) {
                        WF_ACodec.WFAC_SetProperty(audioCodecHandle[0], "audio_type", "g711a");
                        if (openAudioTrack(sampleRate, 0, 1) ) {
                            audioTrack.play();
                        }
                    } else if (audioType == 86018) {
                        WF_ACodec.WFAC_SetProperty(audioCodecHandle[0], "audio_type", "aac");
                        if (openAudioTrack(sampleRate, 1, 1)){
                            audioTrack.play();
                        }
                    }
                }

                // Removes the 24-byte header so the payload starts at index 0; the decoder and the
                // recorder use the packet's stated length, not audioLen.
                int audioLen = data.length - 24;
                System.arraycopy(data, 24, data, 0, audioLen);
                long timestamp = packet.getTimestamp();
                decodeAudioPacket(packet, timestamp, data, audioLen);
            }
            WF_ACodec.WFAC_Destroy(audioCodecHandle);

            // The codec is destroyed first and the track is closed afterwards, both on this
            // thread.
            closeAudioTrack();
            System.out.println("===ThreadPlayAudio exit.");
        }

        public synchronized boolean openAudioTrack(int sampleRate, int channel, int sampleBit) {
            // Returns false while any instance holds the shared track, so a second stream plays no
            // audio.
            if(audioOpened) return false;

            // A channel value of 1 selects stereo and any other value selects mono; a sampleBit of
            // 1 selects 16-bit PCM, otherwise 8-bit.
            int needChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            if (channel != 1) {
                needChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            }

            int needSampleFormat = AudioFormat.ENCODING_PCM_8BIT;
            if (sampleBit == 1) {
                needSampleFormat = AudioFormat.ENCODING_PCM_16BIT;
            }

            int minBufSize = AudioTrack.getMinBufferSize(sampleRate, needChannel, needSampleFormat);
            // A rejected rate or format leaves the track unopened and audioOpened false.
            if (minBufSize == AudioTrack.ERROR_BAD_VALUE || minBufSize == AudioTrack.ERROR) { return false; }

            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, needChannel, needSampleFormat, minBufSize,
                        AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            audioTrack.play();
            audioOpened=true;
            return true;
        }

        public synchronized void closeAudioTrack(){
            // Does nothing unless a track is open, and clears the shared flag so the next session
            // can open one.
            if (!audioOpened) { return; }
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            audioOpened = false;
        }

        public void stopAndJoin() {
            running = false;
            if (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs after the join, so packets that arrived while stopping are dropped instead of
            // reaching the next session.
            while (!audioQueue.isEmpty()) {
                audioQueue.dequeue();
            }
        }

        private void decodeAudioPacket(StreamPacket packet, long timestamp, byte[] buffer, int audioLen) {
            int codecType = packet.getCodec();
            switch (codecType) {
            case 65543:
                // The encoded payload goes to the recorder under this object's monitor, and is
                // then decoded for playback whether or not recording is on.
                synchronized (CameraStreamer.this) {
                    if (recording) {
                        WF_AVRecord.WFREC_PutAudioData(recordHandle[0], buffer, packet.getDataLength(), packet.getTimestamp());
                    }
                }
                // decodedLength is in/out, the buffer's capacity going in and the decoded byte
                // count coming out, so it is reset to 8192 before each decode.
                decodedLength[0] = 8192;
                decodeResult = WF_ACodec.WFAC_Decode(audioCodecHandle[0], buffer, packet.getDataLength(), audioBuffer, decodedLength);
                // Decoded PCM is written only when the decode succeeded and a track is open;
                // otherwise the samples are dropped.
                if (decodeResult >= 0 && audioTrack != null) {
                    audioTrack.write(audioBuffer, 0, decodedLength[0]);
                }
                break;
            case 86018:
                synchronized (CameraStreamer.this) {
                    if (recording) {
                        // The timestamp is kept in lastTimestamp before being passed to the
                        // recorder.
                        lastTimestamp = packet.getTimestamp();
                        WF_AVRecord.WFREC_PutAudioData(recordHandle[0], buffer, packet.getDataLength(), lastTimestamp);
                    }
                }
                decodedLength[0] = 8192;
                // Same decode and playback steps as the 65543 case, with the codec set to aac on
                // the first packet.
                decodeResult = WF_ACodec.WFAC_Decode(audioCodecHandle[0], buffer, packet.getDataLength(), audioBuffer, decodedLength);
                if (decodeResult >= 0 && audioTrack != null) {
                    audioTrack.write(audioBuffer, 0, decodedLength[0]);
                }
                break;
            }
        }
    }
}
