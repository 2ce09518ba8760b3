package com.valtatec.prio.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtatec.prio.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 소켓 Thread
 */
public class T_Socket extends Thread {
    private static final String TAG = "T_Socket";
    private Context mContext = null;
    private String mAddr = System.getProperty("prio.device.addr", "192.168.4.1");
    private String mPort = System.getProperty("prio.device.port", "1234");

    private Socket mSocket;
    private Handler mHandler = null;
    private BufferedWriter mBufferedWriter;
    private PrintWriter mPrintWriter = null;
    private BufferedInputStream mBufferedInputStream;
    private String mSentType = null;

    public enum SocketType{
        SOCKET_FAIL(-1),			// 소켓연결이 되지 않음.
        SOCKET_CONNECTED(0),		// 소켓이 연결되었다.
        SOCKET_SEND_MESSAGE(1),		// 메시지를 전송했다.
        SOCKET_RECEIVE_MESSAGE(2),	// 데이터를 받았다.
        SOCKET_FINISH_MESSAGE(3),   // 연결이 끊김
        SOCKET_ALARM(4),			// 알람 및 작동전환 신호를 받았다.
        SOCKET_SERVEIP(5),			// 현재 작동 중인 전환기의 서버 IP를 받았다.
        SOCKET_CONNECTAP(6),		// 현재 연결되어 있는 전환기의 WIFI AP명칭을 받았다.
        SOCKET_SETUP(7),			// 전환기의 설정값을 받았다.
        SOCKET_START(8);			// 소켓을 생성하였다.

        private final int value;

        SocketType(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }

    }

    /**
     * The same numbers as the SocketType enum, as compile-time constants so a Handler switch can
     * use them as case labels. Keep both in step.
     */
    public static class SocketTypeClass {
        public static final int SOCKET_FAIL = -1;
        public static final int SOCKET_CONNECTED = 0;
        public static final int SOCKET_SEND_MESSAGE = 1;
        public static final int SOCKET_RECEIVE_MESSAGE = 2;
        public static final int SOCKET_FINISH_MESSAGE = 3;
        public static final int SOCKET_ALARM = 4;
        public static final int SOCKET_SERVEIP = 5;
        public static final int SOCKET_CONNECTAP = 6;
        public static final int SOCKET_SETUP = 7;
        public static final int SOCKET_START = 8;
    }

    public T_Socket(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    private void makeMessage(SocketType type, Object obj) {
        Message msg = Message.obtain();
        msg.what = type.getValue();
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    public void run() {
        super.run();
        // 소켓을 만들고 연결한다.
        if(!setConnect(mAddr, mPort)) {
            return;
        }

        if(mSocket == null) {
            return;
        }

        makeMessage(SocketType.SOCKET_START, mContext.getString(R.string.f_device_add_tab5_wifi_msg_5));
        try {
            // 데이터를 받기위한 BufferedInputStream과 데이터를 보내기위한 BufferedWriter을 생성한다.
            mBufferedInputStream = new BufferedInputStream(mSocket.getInputStream());
            mBufferedWriter = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream()));
        } catch (IOException e) {
            String str = String.format(mContext.getString(R.string.f_device_add_tab5_wifi_msg_6), e.getMessage());
            makeMessage(SocketType.SOCKET_FAIL, str);
            Log.e(TAG, "데이터 읽기 실패 IOException : " + e.getMessage());
            return;
        }
        // Each reply is routed by the type passed to the most recent sendString, not by its
        // content. Data that comes before any sendString is posted as a plain received message.
        while(true) {
            try {
                // 전환기부터 데이터를 받는다.
                String rec = readInputStream(mBufferedInputStream);
                // Null means read returned -1: the device closed its side, which ends the
                // connection as a read error does.
                if(rec == null) throw new IOException("Connection closed");
                // 알람을 받은 경우 받은 알람 데이터를 전달한다.
                if("RS".equals(mSentType)) {
                    makeMessage(SocketType.SOCKET_ALARM, rec);
                // 현재 전환기 연결된 서버의 IP를 묻는 경우 받은 IP 데이터를 전달한다.
                } else if("IP".equals(mSentType)) {
                    makeMessage(SocketType.SOCKET_SERVEIP, rec);
                // 현재 연결 되어 있는 전환기의 WIFI AP명를 묻는 경우 받은 명칭 데이터를 전달한다.
                } else if("ID".equals(mSentType)) {
                    makeMessage(SocketType.SOCKET_CONNECTAP, rec);
                } else {
                    makeMessage("ST".equals(mSentType) ? SocketType.SOCKET_SETUP : SocketType.SOCKET_RECEIVE_MESSAGE, rec);
                }
            } catch (IOException e) {
                Log.e(TAG, "리턴 오류 IOException : " + e.getMessage());
                // A read error or end of stream while an ST request is pending is posted as
                // SOCKET_SETUP; any other is posted as the end of the connection. Either way, the
                // streams and socket are closed and the thread ends.
                if("ST".equals(mSentType)) {
                    makeMessage(SocketType.SOCKET_SETUP, e.getMessage());
                } else {
                    makeMessage(SocketType.SOCKET_FINISH_MESSAGE, e.getMessage());
                }
                try {
                    mBufferedInputStream.close();
                    mBufferedWriter.close();
                    mSocket.close();
                    // Socket.isConnected stays true after close, so clearing the field is what
                    // makes isConnected() return false.
                    mSocket = null;
                } catch (IOException ee) {
                    Log.e(TAG, "close IOException : " + ee.getMessage());
                }
                break;
            }
        }
    }

    // 입력한 IP/Port로 전환기와 소켓을 연결한다.
    private boolean setConnect(String ip_addr, String port) {

        boolean b_ret = true;
        try {
            // The port string must parse as an int. The connect attempt gives up after 3000 ms.
            InetSocketAddress adr = new InetSocketAddress(InetAddress.getByName(ip_addr), Integer.parseInt(port));
            mSocket = new Socket();
            mSocket.connect(adr, 3000);
            String result = mContext.getString(R.string.f_device_add_tab5_wifi_msg_3);
            makeMessage(SocketType.SOCKET_CONNECTED, result);
        } catch (IOException e) {
            String errorMessage = String.format(mContext.getString(R.string.f_device_add_tab5_wifi_msg_4), e.getMessage());
            makeMessage(SocketType.SOCKET_FAIL, errorMessage);
            Log.e(TAG, "서버 연결 실패 IOException : " + e.getMessage());
            b_ret = false;
        }
        return b_ret;
    }

    // 전환기로부터 받은 메세지를 String방식으로 변환시킨다.
    private static String readInputStream(BufferedInputStream in) throws IOException {
        String result = "";
        int len = in.read();
        if(len == -1) return null;
        result = "" + (char)len;
        len = in.available();
        if(len > 0) {
            byte[] bt = new byte[len];
            in.read(bt);
            result += new String(bt);
        }
        return result;
    }

    // 현재 생성되어 있는 Socket이 연결된 상태인지 반환
    public boolean isConnected() {
        Socket socket = mSocket;
        if(socket != null) {
            return socket.isConnected();
        } else {
            return false;
        }
    }

    // 선언된 BufferedWriter를 활용해 데이터를 전송함.
    public void sendString(String text, String usedType) {
        String message = text;
        mSentType = usedType;
        // 현재 전송되는 데이터가 상태를 묻는 내용일 경우 입력받은 메세지를 대신하여 송신데이터 정보를 반환
        if(mSentType.equals("RS")) {
            message = mContext.getString(R.string.f_device_add_tab5_wifi_msg_rs);
        } else if(mSentType.equals("IP")) {
            message = mContext.getString(R.string.f_device_add_tab5_wifi_msg_ip);
        } else if(mSentType.equals("ID")) {
            message = mContext.getString(R.string.f_device_add_tab5_wifi_msg_id);
        } else if(mSentType.equals("ST")) {
            message = mContext.getString(R.string.f_device_add_tab5_wifi_msg_st);
        }
        makeMessage(SocketType.SOCKET_SEND_MESSAGE, message);
        // 선언한 PrintWriter가 없는 경우 생성한다.
        if(mPrintWriter == null) {
            mPrintWriter = new PrintWriter(mBufferedWriter, true);
        }
        mPrintWriter.println(text);
        mPrintWriter.flush();
    }

    // 생성되어 있는 Socket을 제거한다.
    public void close() {
        // Closing the socket makes a blocked read in run() throw. That path then posts the finish
        // event and closes the streams.
        try {
            if(mSocket != null) mSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "close : " + e.getMessage());
        }
    }
}
