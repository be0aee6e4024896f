package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbCallback;
import com.landicorp.usb.manager.UsbManagerAPI;
import com.landicorp.usb.parser.ParserThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is an implementation of the CommunicationManagerBase , used to realize 
 * the usb communication with the device, which communication channel is DeviceCommunicationChannel.USB_HID.
 * However, the functions related to the baud rate setting, pin settings and calibration is no need,
 * because that it is not applicable to usb interface.
 * 
 * @see CommunicationManagerBase
 * 
 */
public class UsbManager_HID extends CommunicationManagerBase implements UsbCallback {

    /**
     * Static so the context given to the first getInstance call is the one used for every later
     * discovery and open.
     */
    protected static Context mContext = null;

    private static UsbManager_HID instance = null;

    private static String libVersion = "1.1.7.0815";
    
    /**
     * <code>TIME_OUT</code> Timeout parameter, the time interval, unit ms .
     */
    public static final int TIME_OUT = 3000;    //unit is ms
    /**
     * <code>MAX_SEND_LENGTH</code> The maximum send length.
     */
    public static final int MAX_SEND_LENGTH = 2048;
    /**
     * <code>FRAME_STX_ERROR</code> Error code: frame stx error.
     */
    public static final int FRAME_STX_ERROR = -1;
    /**
     * <code>FRAME_VERSION_ERROR</code> Error code: frame version error.
     */
    public static final int FRAME_VERSION_ERROR = -2;
    /**
     * <code>FRAME_LENGTH_ERROR</code> Error code: frame length error.
     */
    public static final int FRAME_LENGTH_ERROR = -3;
    /**
     * <code>FRAME_LRC_ERROR</code> Error code: frame LRC error.
     */
    public static final int FRAME_LRC_ERROR = -4;
    /**
     * <code>FRAME_ETX_ERROR</code> Error code: frame ETX error.
     */
    public static final int FRAME_ETX_ERROR = -5;
    /**
     * <code>FRAME_DATA_LENGTH_ERROR</code> Error code: frame data length error.
     */
    public static final int FRAME_DATA_LENGTH_ERROR = -6;
    /**
     * <code>FRAME_USB_UNPLUG_ERROR</code> Error code: usb device is unplug.
     */
    public static final int FRAME_USB_UNPLUG_ERROR = -10;
    /**
     * <code>FRAME_LOST_PACKAGE</code> Error code: frame lost package.
     */
    public static final int FRAME_LOST_PACKAGE = -11;
    /**
     * <code>CANCEL_SUCCESS</code> Success code: cancel success.
     */
    public static final int CANCEL_SUCCESS = 12;
    /**
     * <code>FRAME_SUCCESS</code> Return code: frame success.
     */
    public static final int FRAME_SUCCESS = 0;
    
    
    /**
     * The communication mode of the device.
     * @see CommunicationManagerBase.CommunicationMode
     */
    protected CommunicationMode mCommMode = CommunicationMode.MODE_DUPLEX;
    /**
     * Communication call back interface.
     * @see CommunicationCallBack
     */
    protected CommunicationCallBack mCallBack = null;
    /**
     * Usb device manager.
     */
    protected UsbManagerAPI  mUsbManager = null;
    /**
     * <code>mOpenFlag</code> The open flag.
     */
    protected boolean mOpenFlag = false;
    /**
     * <code>mbIsconnected</code> The is connected flag.
     */
    protected boolean mbIsconnected = false;

    protected UsbManager_HID(Context context){
    	mContext = context;
    }

	public void setCallBack(CommunicationCallBack cb) {
		mCallBack = cb;
	}

	public CommunicationCallBack getCallBack() {
		return mCallBack;
	}

	public DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return DeviceCommunicationChannel.USB_HID;
	}

	/**
	 * Obtaining the communication channel version number of the library.
	 * 
	 * @return The library version number.
	 */
	public static String getLibVersion() {
		return libVersion;
	}

	/**
	 * Get and create instance of UsbManager_HID.
	 * @param context Context which is used to create UsbManager_HID instance.
	 * @return Instance of UsbManager_HID if success; null if fail.
	 */
	public static synchronized UsbManager_HID getInstance(Context context) {
		// Only the first call with a non-null context creates the instance; later contexts are
		// ignored and a null context before creation gives null.
		Log.d("UsbManager_HID","UsbManager_HID version="+libVersion);
        if (instance != null) {
            return instance;
        } else {
            if (null != context) {
                instance = new UsbManager_HID(context);
                return instance;
            } else {
                return null;
            }
        }
    }

	/**
	 * Get instance of UsbManager_HID.
	 * @return Instance of UsbManager_HID if success; null if fail.
	 */
	public static synchronized UsbManager_HID getInstance(){

    	return instance;
    }

	/**
	 * Callback onError, called by the Usb device when an error occurred.
	 * @see com.landicorp.usb.manager.UsbCallback#onError(int)
	 * @param ret	Error code.
	 */
	public void onError(int ret) {
		Log.d("UsbManager_HID","onError! "+ret);
		//error callback
        if(mCallBack == null ){
        	Log.e("UsbManager_HID","onError: fail, CallBack is null");
        } else {
        	if(ret == FRAME_STX_ERROR){
                mCallBack.onError(ret, "protocol stx error");
                Log.d("UsbManager_HID","onError: code["+ret+"] protocol stx error");
            }else if(ret == FRAME_VERSION_ERROR){
                mCallBack.onError(ret, "protocol version error");
                Log.d("UsbManager_HID","onError: code["+ret+"] protocol version error");
            }else if(ret == FRAME_LENGTH_ERROR){
                mCallBack.onError(ret, "protocol length error");
                Log.d("UsbManager_HID","onError: code["+ret+"] protocol length error");
            }else if(ret == FRAME_LRC_ERROR){
            	mCallBack.onError(ret, "protocol lrc error");
            	Log.d("UsbManager_HID","onError: code["+ret+"] protocol lrc error");
            }else if(ret == FRAME_ETX_ERROR){
            	mCallBack.onError(ret, "protocol etx error");
            	Log.d("UsbManager_HID","onError: code["+ret+"] protocol etx error");
            }else if(ret == FRAME_USB_UNPLUG_ERROR){
            	closeDevice();
            	mCallBack.onError(ret, "usb device unpluged");
                Log.d("UsbManager_HID","onError: code["+ret+"] usb device unpluged");
            } else if (ret == FRAME_LOST_PACKAGE) {
            	mCallBack.onError(ret, "package lost");
                Log.d("UsbManager_HID","onError: code["+ret+"] package lost");
            } else if (ret == FRAME_DATA_LENGTH_ERROR) {
            	mCallBack.onError(ret, "protocol data length error");
                Log.d("UsbManager_HID","onError: code["+ret+"] protocol data length error");
            } else {
            	mCallBack.onError(ret, "unknown error");
                Log.d("UsbManager_HID","onError: code["+ret+"] unknown error");
            }
        }
	}

	public void onReceive(byte cmdType, int dataLen, byte[] data) {
		Log.i("UsbManager_HID","HID onReceive: suceess! type:["+cmdType+"]len:["+dataLen+"]data:["+data+"]");
		if(mCallBack == null){
			Log.e("UsbManager_HID","HID onReceive: fail, CallBack is null");
		} else {
        	mCallBack.onReceive(data);
        	Log.i("UsbManager_HID","HID onReceive recvData=" + data);
		}
	}
	
	/**
	 * Search devices USB interface.
	 * @param context Not used; the context given at creation is used instead.
	 * @return The information of discovered devices.
	 */
	public synchronized Map<String, String> startDiscovery(Context context) {
		Log.d("UsbManager_HID","USB startDiscovery...");
		if(mUsbManager == null)
		{
			// Created lazily so discovery works before any openDevice call.
			mUsbManager =  UsbManagerAPI.getInstance(mContext);
		}
		return mUsbManager.StartDiscovery();
	}

	/**
	 * Getting paired devices.
	 * USB interface does not support this function.
	 * 
	 * @return null
	 */
	public ArrayList<DeviceInfo> getBondedDevices() {
		//not implemented in usb interface, for the compatibility of communicationmanagerbase
		return null;
	}

	/**
	 * Obtaining the communication mode.
	 * @see CommunicationManagerBase#getCommunicationMode()
	 */
	public int getCommunicationMode() {
		// Returns 1 for duplex and 0 otherwise; only duplex is ever accepted when opening.
		if(mCommMode == CommunicationMode.MODE_DUPLEX)
			return 0x01;
		else{
			Log.e("UsbManager_HID","getCommunicationMode: the communication mode is not duplex");
			return 0x00;
		}
		
	}

	/**
	 * Open device with USB interface.
	 * 
	 * @param identifiers The usb device identifier (not used).
	 * @return The result of open device, >=0 is normal. <0 is Open failed.
	 * @see UsbManager_HID#openDevice(String, CommParameter)
	 */
	public int openDevice(String identifiers) {
		return openDevice(identifiers, (CommParameter)null);
	}

	/**
	 * This communication class does not support this function.
	 */
	public synchronized void closeResource(){
		
	}

	/**
	 * Open device with USB interface.
	 * 
	 * @param identifier The usb device identifier (not used).
	 * @param param Communication parameters (not used).
	 * @return The result of open device, >=0 is normal. <0 is Open failed.
	 * @see CommParameter
	 */
	public int openDevice(String identifier, CommParameter param) {		
		return openDevice(identifier, param, null, CommunicationMode.MODE_DUPLEX);
	}

	/**
	 * This calibration function is unavailable in the sdk because of it is not applicable to usb interface.
	 * @see CommunicationManagerBase#calibrateCommParameter(String, CalibrateParamCallback)
	 */
	public synchronized boolean calibrateCommParameter(String identifiers,
			CalibrateParamCallback cpcb) {
		return true;
	}

	/**
	 * Stop get param from calibration board.
	 * <br>
	 * <br>However, this calibration function is unavailable in the sdk because of it is not applicable to usb interface.
	 */
	public synchronized void stopCalibrate() {

	}

	/**
	 * Not supported by the USB interface.
	 * 
	 * @param identifiers The usb device identifier.  
	 * @param pinCode The pin code.
	 * @param cbk The communication callback.
	 * @return Always 0.
	 * @see CommunicationManagerBase#openDeviceWithSetpin(String, String, CommunicationCallBack, CommunicationMode)
	 */
	public synchronized int openDeviceWithSetpin(String identifiers,
			String pinCode, CommunicationCallBack cbk) {
		return 0;
	}

	/**
	 * Not supported by the USB interface.
	 * 
	 * @param identifiers The usb device identifier.  
	 * @param pinCode The pin code.
	 * @param cbk The communication callback.
	 * @param cm The communication mode.
	 * @return Always 0.
	 */
	public synchronized int openDeviceWithSetpin(String identifiers,
			String pinCode, CommunicationCallBack cbk, CommunicationMode cm) {
		return 0;
	}
	
	/**
	 * Open device with USB interface.
	 * 
	 * @param identifiers The usb device identifier.
	 * @param parCallBack The communication callback.
	 * @return The result of open device, >=0 is normal. <0 is Open failed.
	 * @see CommunicationCallBack
	 */
	public synchronized int openDevice(String identifiers,
			CommunicationCallBack parCallBack) {
		return openDevice(identifiers, null, parCallBack, CommunicationMode.MODE_DUPLEX);
	}
	
	/**
	 * Open device with USB interface.
	 * 
	 * @param buildDeviceID The usb device identifier.
	 * @param cbk The communication callback.
	 * @param cm The communication mode.
	 * @return The result of open device, >=0 is normal. <0 is Open failed.
	 * @see CommunicationCallBack
	 * @see UsbManager_HID#openDevice(String, CommunicationCallBack)
	 */
	public int openDevice(String buildDeviceID, CommunicationCallBack cbk,
			CommunicationMode cm) {
		return openDevice(buildDeviceID, null, cbk, cm);
	}

	/**
	 * @see CommunicationManagerBase#breakOpenProcess()
	 */
	public void breakOpenProcess() {
		
	}

	/**
	 * This communication does not support this function.
	 * @see CommunicationManagerBase#downLoad(String, DownloadCallback)
	 */
	public void downLoad(String APKPath, final DownloadCallback dlCB) {
		
	}

	/**
	 * This communication does not support this function.
	 * @see CommunicationManagerBase#newDownload(String, DownloadCallback)
	 */
	public void newDownload(String APKPath, DownloadCallback dlCB) {
		
	}

	/**
	 * This communication does not support this function.
	 * @see CommunicationManagerBase#cancelDownload()
	 */
	public void cancelDownload() {
		
	}
	
	protected int openDevice(CommunicationCallBack parCallBack, CommunicationMode cm) {
		// The USB layer reports back through this object's onError and onReceive, so the instance
		// serves as the callback.
		int ret = mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_HID);
		// State changes only on success, so a failed open leaves the manager closed and a later
		// open can retry.
		if (ret == 0) {
			mOpenFlag = true;
			mCallBack = parCallBack;
			mCommMode = cm;
			Log.d("UsbManager_HID","HID OpenDevice: success");
			mbIsconnected = true;
		} else {
			Log.e("UsbManager_HID","HID OpenDevice: fail, ret="+ret);
		}

		return ret;
	}

	protected int WriteDevice(byte[] sendData, long timeout) {
		// Any non-negative result becomes 0; the callback is required here because onSendOK is
		// called on success.
		int ret = mUsbManager.writeDevice_hid(sendData, (int) timeout);
		if (ret < 0) {
			Log.e("UsbManager_HID","HID exchangeData: fail, ret="+ret);
		} else {
			Log.d("UsbManager_HID","HID exchangeData: success");
			mCallBack.onSendOK();
			ret = 0;
		}
		return ret;
	}

	/**
	 * Open device with USB.
	 * 
	 * @param identifier The usb device identifier (not used).
	 * @param param Communication parameters (not used).
	 * @param parCallBack The communication callback.
	 * @param cm The communication mode.
	 * @return The result of open device, >=0 is normal. <0 is Open failed.
	 * @see CommParameter
	 * @see CommunicationCallBack
	 */
	public int openDevice(String identifier, CommParameter param,
			CommunicationCallBack parCallBack, CommunicationMode cm) {
		int ret = -1;
		Log.d("UsbManager_HID","OpenDevice");
		// A second open returns success without touching the callback or mode given this time.
		if(mOpenFlag ){
			ret = 0;
			Log.e("UsbManager_HID","OpenDevice: already open");
		} else if (cm != CommunicationMode.MODE_DUPLEX) {
			// -5 tells a non-duplex request apart from a failure in the USB layer.
			ret = -5;
			Log.e("UsbManager_HID","OpenDevice: fail, the communication mode is not duplex");
		} else {
			// The USB manager is fetched again here, so open does not depend on discovery having
			// run first.
			mUsbManager = UsbManagerAPI.getInstance(mContext);
			ret = openDevice(parCallBack, cm);
		}

		return ret;
	}

	/**
	 * Use the USB tunnel to send a Command 22 to the POS
	 * device to let it abort the card reading.
	 **/
	public synchronized int cancelExchange() {
		int ret = -1;
		Log.d("UsbManager_HID","cancelExchange()");
		// Not connected and not open both return -1; a wrong mode returns -2.
		if(!mbIsconnected){
			Log.e("UsbManager_HID","cancelExchange: usb device is not connected!");
		} else if (!mOpenFlag) {
			ret = -1;
			Log.e("UsbManager_HID","cancelExchange: fail, is not open");
		} else if (mCommMode != CommunicationMode.MODE_DUPLEX) {
			ret = -2;
			Log.e("UsbManager_HID","cancelExchange: fail, the communication mode is not duplex");
		} else{

			// Command type 0x16 with no payload is sent on its own to stop the card read.
			ret = mUsbManager.writeDevice((byte) 0x16, 0, null, TIME_OUT);
			if (ret < 0) {
				Log.e("UsbManager_HID","cancelExchange: send fail, ret="+ret);
			} else {
				Log.d("UsbManager_HID","cancelExchange: success");
				// A successful cancel is reported through onError with CANCEL_SUCCESS (12), so
				// callback code must treat that code as success; a device opened without a
				// callback has no one to tell.
				if (mCallBack != null) {
					mCallBack.onError(CANCEL_SUCCESS, "Cancel success.");
				}
			}
		}


		return ret;
	}

	/**
	 * Exchanging data with the USB tunnel.
	 * 
	 * @param data The data which want to send to device.
	 * @param pTimeout Timeout parameter.
	 * @param parCallBack The communication callback.
	 * @return The result of exchange data, >=0 is normal. <0 is fail.
	 * @see CommunicationCallBack
	 * @see UsbManager_HID#exchangeData(List, long)
	 */
	public synchronized int exchangeData(List<Byte> data, long pTimeout,
			CommunicationCallBack parCallBack) {
		int ret = -1;
		Log.d("UsbManager_HID","exchangeData data:"+data+", timeout:"+pTimeout);
		if(!mbIsconnected){
			Log.e("UsbManager_HID","usb device is not connected!");
		} else if (!mOpenFlag) {
			Log.e("UsbManager_HID","exchangeData: fail, is not open");
		} else if (mCommMode != CommunicationMode.MODE_DUPLEX || parCallBack == null) {
			ret = -2;
			Log.e("UsbManager_HID","exchangeData: fail, the communication mode is not duplex, or the CallBack parameter is null");
		} else{
			if(CommunicationMode.MODE_DUPLEX == mCommMode){
				// The callback given here replaces the stored one and also receives later
				// onReceive and onError events.
				mCallBack = parCallBack;

				// List<Byte> is unboxed one element at a time; a null element throws here.
				int nLen = data.size();
				byte[] bSendData = new byte[nLen];
				for (int i = 0; i < nLen; i++) {
					bSendData[i] = data.get(i);
				}

				ret = WriteDevice(bSendData, pTimeout);
			}
		}

		return ret;
	}

	/**
	 * Exchanging data with the USB tunnel, using the current callback.
	 * @see UsbManager_HID#exchangeData(List, long, CommunicationCallBack)
	 */
	public synchronized int exchangeData(List<Byte> data, long pTimeout) {
		// Uses the stored callback, so this fails with -2 until an open or an earlier exchange has
		// set one.
		return exchangeData(data, pTimeout, mCallBack);
	}

	public synchronized void closeDevice(){
		// Does nothing when not open, so repeated closes and unplug-then-close cause no harm.
		if(mOpenFlag){
            mUsbManager.closeDevice();
            mOpenFlag = false;
            Log.d("UsbManager_HID","closeDevice: success");
            mbIsconnected = false;
        }
	}
	
	/*
	 * Is the cable connected.
	 */
	public synchronized boolean isConnected() {
		return mbIsconnected;
	}
}
