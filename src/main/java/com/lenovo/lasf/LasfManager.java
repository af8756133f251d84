/*
 * Client-side helper that binds to a speech control service and forwards listener registration and
 * start requests to it through ILasfManager. Each public method queues a message on a Handler tied
 * to the main looper. If the service is not yet bound, it also queues a bind request and delays
 * the real message by one second so the connection can arrive first. handleMessage and the
 * connection callbacks both run on the main thread, and they share the proxy field and the bind
 * flags. Service callbacks are wrapped in MyListener, which reposts result, error, cancel and
 * start events to the main thread.
 */
package com.lenovo.lasf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.lenovo.lasf.util.Log;

import java.util.Objects;

/**
 * 该类为设计的核心类，提供给客户端通过bindService 来和LASF Server端 进行交互操作，
 * 提供API进行启动LASF Server的录音服务和录音回调接口监听
 */
public class LasfManager implements Handler.Callback{
	private static final String TAG = "LasfManager";

	/**
	 * True from onServiceConnected until onServiceDisconnected; readyBinder uses it to decide
	 * whether requests must wait for a bind.
	 */
	private boolean hasBind = false;
	/**
	 * Holds the result of bindService so that a bind request that was accepted is not repeated.
	 */
	private boolean mBindRequested = false;

	private ILasfManager mLasfManager;
	private Context mApplcationContext;
	private Handler mMainThreadHandler;

	private static final int WHAT_bindService = 0;
	private static final int WHAT_registerListener = 1;
	private static final int WHAT_unregisterListener = 2;
	private static final int WHAT_startListener = 3;
	private static final int WHAT_startListening = 4;


	/**
	 * constructor
	 * @param context the program's context
	 */
	public LasfManager(Context context) {
		Objects.requireNonNull(context,"context can not is null");
		// The application context is kept, so the binding belongs to the application rather than
		// to any single activity.
		mApplcationContext = context.getApplicationContext();
		mMainThreadHandler = new Handler(Looper.getMainLooper(),this);
	}

	/**
	 * register the listener
	 * @param activity the activity 
	 * @param listener the LasfServer's result callback
	 */
	public void registerListener(Activity activity,LasfListener listener){
		Objects.requireNonNull(activity,"activity can not is null");
		Objects.requireNonNull(listener,"LasfListener can not is null");
		ComponentName cn = getComponentName(activity);
		// The listener is wrapped on the calling thread and its binder is queued;
		// performRegisterListener turns the binder back into an interface.
		IBinder binder = (new MyListener(listener)).asBinder();
		long wait = readyBinder();
		Message msg = mMainThreadHandler.obtainMessage(WHAT_registerListener, new Object[]{
				cn,binder});
		// wait is 0 when bound and 1000 ms otherwise. The bind message was queued without delay,
		// so it is handled before this one. If the connection still has not arrived when this
		// message runs, the request is logged and dropped.
		mMainThreadHandler.sendMessageDelayed(msg, wait);
	}

	/**
	 * stop listener
	 * @param activity
	 */
	public void unregisterListener(Activity activity){
		Objects.requireNonNull(activity,"activity can not is null");
		long wait = readyBinder();
		ComponentName cn = getComponentName(activity);
		Message msg = mMainThreadHandler.obtainMessage(WHAT_unregisterListener, new Object[]{cn});
		mMainThreadHandler.sendMessageDelayed(msg, wait);
	}

	/**
	 * start the listener on the LasfServer
	 */
	public void startListener(){
		long wait = readyBinder();
		Message msg = mMainThreadHandler.obtainMessage(WHAT_startListener);
		mMainThreadHandler.sendMessageDelayed(msg, wait);
	}
	
	/**
	 * listening LasfServer's any speech result
	 * @param listener the LasfServer's result callback
	 */
	public void startListening(LasfListener listener){
		long wait = readyBinder();
		Message msg = mMainThreadHandler.obtainMessage(WHAT_startListening,new Object[]{listener});
		mMainThreadHandler.sendMessageDelayed(msg, wait);
	}
	
	// 未绑定时发起绑定，并返回消息需要延迟的时间
	private synchronized long readyBinder(){
		// Example: the first call while unbound queues a bind and returns 1000, and calls after
		// onServiceConnected return 0. Several calls before the connection each queue a bind
		// message, but performBindService ignores every one after the first accepted request.
		if(!hasBind){
            mMainThreadHandler.sendEmptyMessage(WHAT_bindService);
            return 1000L;
		}
		return 0L;
	}
	
	private ComponentName getComponentName(Context context){
		// Built from the runtime class of the context, so registering and unregistering must be
		// done from the same activity class for the component names to match.
		return new ComponentName(context, context.getClass());
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case WHAT_bindService:
			performBindService(msg);
			break;
		case WHAT_registerListener:
			performRegisterListener(msg);
			break;
		case WHAT_unregisterListener:
			performUnregisterListener(msg);
			break;
		case WHAT_startListener:
			performStartListener(msg);
			break;
		case WHAT_startListening:
			performStartListening(msg);
		}
		// Returns true for every message, including unknown codes, so none of them reach any other
		// handling.
		return true;
	}

	void performBindService(Message msg) {
		// Start time for the bind duration logged when the connection arrives.
		final long t1 = System.currentTimeMillis();
		// Binds only while no proxy is held and no bind is outstanding, so repeated bind
		// messages do nothing.
		if(mLasfManager==null && !mBindRequested){
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.lenovo.lasf",
					"com.lenovo.lasf.speech.LasfControlService"));
			// If bindService returns false, mBindRequested stays false and a later bind message
			// tries again.
			mBindRequested = mApplcationContext.bindService(intent,new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Clearing both fields makes public calls wait until the kept binding reconnects.
					mLasfManager = null;
					hasBind = false;
				}
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					Log.e(TAG, "bind service speed time:"+(System.currentTimeMillis()-t1));
					// Gives either the service's local object or a Proxy, depending on whether the
					// service runs in this process.
					mLasfManager = ILasfManager.Stub.asInterface(service);
					hasBind = true;
				}
			}, Context.BIND_AUTO_CREATE);
		}
	}

	void performRegisterListener(Message msg) {
		if(mLasfManager==null){ Log.e(TAG, "service not connected"); return; }
		try {
			// Array layout matches what registerListener queued: the ComponentName first, then the
			// listener's binder.
			Object[] args = (Object[]) msg.obj;
			ComponentName cn = (ComponentName) args[0];
			IBinder binder = (IBinder) args[1];
			ILasfListener listener = ILasfListener.Stub.asInterface(binder);
			mLasfManager.registerListener(cn, listener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	void performUnregisterListener(Message msg) {
		if(mLasfManager==null){ Log.e(TAG, "service not connected"); return; }
		try {
			Object[] args = (Object[]) msg.obj;
			ComponentName cn = (ComponentName) args[0];
			mLasfManager.unregisterListener(cn);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	void performStartListener(Message msg){
        if(mLasfManager==null){ Log.e(TAG, "service not connected"); return; }
        try{
            mLasfManager.startListener();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}
	
	void performStartListening(Message msg){
		if(mLasfManager==null){ Log.e(TAG, "service not connected"); return; }
		try{
			Object[] args = (Object[]) msg.obj;
			LasfListener listener = (LasfListener) args[0];
            mLasfManager.startListening(listener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    private class MyListener extends ILasfListener.Stub {
        /**
         * The client listener that every forwarded event reaches.
         */
        private LasfListener mTarget;
        
        public MyListener(LasfListener target){
        	mTarget = target;
        }
        
        @Override
        public Intent onLasfObtainControlIntent() throws RemoteException {
        		// Called directly on the binder thread rather than posted, because its Intent
        		// return value must go back to the service in the reply.
        		return mTarget.onLasfObtainControlIntent();
        }

        @Override
        public void onLasfResult(final Intent intent) throws RemoteException {
        	// Posting moves the callback onto the main thread and lets the service's call return
        	// before the client listener runs.
        	mMainThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
				try {
					mTarget.onLasfResult(intent);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				}
			});
        }
        @Override
        public void onLasfError(final int errCode, final String msg) throws RemoteException {
        	mMainThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						mTarget.onLasfError(errCode, msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
				}
			});
        }
        
        @Override
        public void onLasfCancel() throws RemoteException {
        	mMainThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
				try {
					mTarget.onLasfCancel();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				}
			});
        }

		@Override
		public void onLasfStart() throws RemoteException {
        	mMainThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
				try {
					mTarget.onLasfStart();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				}
			});
		}
		
		/**
		 * Volume and buffer events are not forwarded to the client listener.
		 */
		@Override
		public void onLasfVolumeChg(float vol) throws RemoteException {
			
		}

		@Override
		public void onLasfBufferReceived(byte[] buffer) throws RemoteException {
			
		}
		
		
    }
}
