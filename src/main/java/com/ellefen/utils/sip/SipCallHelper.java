/*
 * Gives the app one lazily created entry point to the bound SIP service for placing, answering and
 * ending calls and sending DTMF, and it also plays the ringtone locally. The service binder is set
 * and cleared only by the inner ServiceConnection after bindService. The current call session is
 * shared state that must be supplied through setSipCallSession before hangup, answer or sendDtmf
 * can act. sipCall reloads the stored account on every call and dials from it.
 */
package com.ellefen.utils.sip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.api.SipProfile;
import com.galriria.common.utils.LogUtil;

import hk.com.misalin.SaveCallApplication;

public class SipCallHelper {
	private static SipCallHelper sipCallHelper;
	private ISipService service;
	private SipCallServiceConnection connection;
	private SipCallSession sipCallSession;
	 Context mContext;
	public static SipCallHelper getSipCallHelper(){
		if(sipCallHelper==null) sipCallHelper=new SipCallHelper();
		return sipCallHelper;
	}
	
	/**
	 * hangup, answer and sendDtmf all use the call id of the session stored here.
	 */
	public void setSipCallSession (SipCallSession sipCallSession){
		this.sipCallSession=sipCallSession;
	}
	
	private SipCallHelper(){
		mContext=SaveCallApplication.appContext;
	}
	
	SipProfile sipProfile;
	/**
	 * 拨打电话
	 * @param callee
	 * @return
	 * @throws RemoteException
	 */
	public int sipCall(String callee) throws RemoteException{
		initSipProfile();
		// Blocks the calling thread, polling once a second, until onServiceConnected sets service;
		// bindService must have been called first or this never returns.
		while(service==null){
			LogUtil.writeLog("服务未创建先等待");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		LogUtil.writeLog("call id:"+sipProfile.id+"" +
				",display_name:"+sipProfile.display_name+"" +
				"username:"+sipProfile.getSipUserName());
		// The stored account's row id chooses which account places the call; the method returns 0
		// whenever it gets this far.
		service.makeCallWithOptions(callee, (int) sipProfile.id,null);
	 
		
		return 0;
	}

	public void hangup(int m) throws RemoteException{
		if(service!=null&&sipCallSession!=null){
			LogUtil.writeLog("hangup sipCallSession.getCallId():"+sipCallSession.getCallId());
			// m is forwarded unchanged to the service alongside the session's call id.
			service.hangup(sipCallSession.getCallId(),m);
		}
	}

	/**
	 * 接电话
	 * @throws RemoteException
	 */
	public void answer() throws RemoteException{
		if(service!=null&&sipCallSession!=null){
			LogUtil.writeLog("answer sipCallSession.getCallId():"+sipCallSession.getCallId());
			// Answers with SIP status 200.
			service.answer(sipCallSession.getCallId(), 200);
		}
	}
	
	public void setSpeakerphoneOn(boolean isOn) throws RemoteException{
		// Requires an already bound service, since service is used here without a null check.
		service.setSpeakerphoneOn(isOn);
	}
	public int sendDtmf(int dtmf) throws RemoteException{
		// Needs both a bound service and a session set through setSipCallSession.
		return      service.sendDtmf(sipCallSession.getCallId(),dtmf);
	}
	public void initSipProfile(){
		sipProfile= SipAccountHelper.getSipProfile();
	}
	public void resetSipProfile(){
		sipProfile=null;
	}


	/**
	 * 绑定sip Service
	 */
	public void bindService(){
		if(service==null){
		   	connection = new SipCallServiceConnection();
	    	// Limiting the intent to this app's own package makes it bind the service packaged
	    	// with this app.
	    	Intent serviceIntent = new Intent("com.csipsimple.service.SipService");
             serviceIntent.setPackage(SaveCallApplication.appContext.getPackageName());
             mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void unbindService(){
		if(service!=null){
			LogUtil.writeLog("unbindService");
			// Unbinding only happens after onServiceConnected has run; clearing both fields lets
			// bindService bind again.
			mContext.unbindService(connection);
			connection=null;
			service=null;
		}
	}


	MediaPlayer mMediaPlayer;
	/**
	 *  播放振铃声
	 */
	public void playInCallVoice(){
		// Plays the default ringtone on the ring stream, looping until stopInCallVoice; each call
		// creates a new player held in mMediaPlayer.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mMediaPlayer = new MediaPlayer();
        try {
			mMediaPlayer.setDataSource(mContext, alert);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止振铃
	 */
	public void stopInCallVoice(){
		try{
		if(mMediaPlayer!=null){
			// Release and null make a second stop a no-op; any error is ignored.
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
		}catch(Exception e){}
	}

	private class SipCallServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        	LogUtil.writeLog("onServiceConnected");
        	service= ISipService.Stub.asInterface(arg1);
        	
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	LogUtil.writeLog("onServiceDisconnected");
        	// With service null, hangup and answer do nothing and sipCall waits again until a
        	// reconnect.
        	service=null;
        }
    };
	

}
