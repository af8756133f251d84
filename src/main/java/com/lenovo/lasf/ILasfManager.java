/*
 * Defines the binder contract for talking to a speech control service: registering and
 * unregistering a listener keyed by an activity component, starting the service's listener, and
 * starting listening with a callback. On the receiving side, Stub.onTransact reads arguments from
 * a Parcel and calls the abstract methods. It reads them in exactly the order the matching Proxy
 * method writes them. asInterface returns the local object when one is in the same process, and
 * otherwise a Proxy that marshals each call across processes. Transaction codes tie each Proxy
 * method to its onTransact case, so both ends must agree on numbering and argument order. Default
 * supplies do-nothing methods, and setDefaultImpl installs a fallback that proxies use when a
 * transaction goes unhandled.
 */
package com.lenovo.lasf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Lasf server Abstract interface
 *
 */
public interface ILasfManager extends IInterface {
    /**
     * register the listener
     * @param component the activity ComponentName
     * @param callback  if the server have any change notice the callback
     */
    void registerListener(ComponentName component, ILasfListener callback) throws RemoteException;

    /**
     * close the listener
     * @param component the activity ComponentName
     */
    void unregisterListener(ComponentName component) throws RemoteException;
    /**
     * start the listener
     */
    void startListener() throws RemoteException;
    /**
     * start listen server result
     * @param listener if the server had any change
     */
    void startListening(ILasfListener listener) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ILasfManager {
        /**
         * Interface token that every Proxy call writes first and every onTransact case checks with
         * enforceInterface; the two processes must use the identical string or the call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.lenovo.lasf.ILasfManager";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.lenovo.lasf.ILasfManager interface,
         * generating a proxy if needed.
         */
        public static ILasfManager asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy wrapping nothing.
            if ((obj==null)) {
                return null;
            }
            // Same-process case: the local object is returned as is, so its calls skip parceling
            // entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ILasfManager))) {
                return ((ILasfManager)iin);
            }
            // Cross-process case: every call on the returned object is marshalled into a
            // transaction on obj.
            return new ILasfManager.Stub.Proxy(obj);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read arguments in the same order the matching Proxy method wrote
            // them; reading them in another order would misparse the Parcel.
            switch (code) {
                // Answers a descriptor query without checking a token, since the caller may not
                // yet know which interface it holds.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName _arg0;
                    // The leading int is a presence flag: 1 means a ComponentName follows and 0
                    // means the caller passed null, mirroring what Proxy.registerListener writes.
                    if ((0!=data.readInt())) {
                        _arg0 = android.content.ComponentName.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    ILasfListener _arg1;
					// The callback arrives as a binder, and asInterface turns it into a local
					// object or a proxy back to the caller; a null binder gives a null listener.
					_arg1 = ILasfListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg0, _arg1);
                    // Marks the reply as successful, so the Proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName _arg0;
                    if ((0!=data.readInt())) {
                        _arg0 = android.content.ComponentName.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.unregisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startListener:{
                    data.enforceInterface(DESCRIPTOR);
                    this.startListener();
                    reply.writeNoException();
                    return true;            	
                }
                case TRANSACTION_startListening:{
                    data.enforceInterface(DESCRIPTOR);
                    ILasfListener _arg0;
					_arg0 = ILasfListener.Stub.asInterface(data.readStrongBinder());
                    startListening(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes with no case go to Binder's own handling, which returns false for unknown
            // codes; that false is what makes a Proxy try the default implementation.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements ILasfManager {
            /**
             * The default implementation class.
             */
            public static ILasfManager sDefaultImpl;
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this proxy, so the caller can pass it on or link
                // to its death.
                return mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerListener(ComponentName component, ILasfListener callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token goes first because the receiving side's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((component!=null)) {
                        _data.writeInt(1);
                        component.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // The callback travels as its binder so the service can call back into this
                    // process; a null callback is sent as a null binder.
                    _data.writeStrongBinder(((callback!=null))?(callback.asBinder()):(null));
                    // Flags of 0 make a synchronous call that blocks until the reply Parcel is
                    // filled.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; the
                    // call is then handed to the default implementation, if one is set, and the
                    // reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerListener(component, callback);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply; on success it
                    // just consumes the no-exception marker.
                    _reply.readException();
                }
                finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // to the default implementation and any thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(ComponentName component) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((component!=null)) {
                        _data.writeInt(1);
                        component.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterListener(component);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startListener() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startListener, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startListener();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

			@Override
			public void startListening(ILasfListener listener)
					throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener!=null))?(listener.asBinder()):(null));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startListening, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startListening(listener);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
				
			}

        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; renumbering breaks
         * calls between processes that were built with the old numbers.
         */
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_startListening = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Set the default implementation for an ILasfManager.
         */
        public static boolean setDefaultImpl(ILasfManager impl) {
            // Only the first non-null implementation is kept. For example, setDefaultImpl(a)
            // returns true, and a later setDefaultImpl(b) returns false and leaves a in place.
            if (ILasfManager.Stub.Proxy.sDefaultImpl == null && impl != null) {
                ILasfManager.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Get the default implementation for an ILasfManager.
         */
        public static ILasfManager getDefaultImpl() {
            return ILasfManager.Stub.Proxy.sDefaultImpl;
        }
    }
/** Default implementation for ILasfManager. */
public static class Default implements ILasfManager {
    /**
     * Every method of Default does nothing and asBinder returns null, so an instance can be passed
     * to setDefaultImpl as a silent fallback.
     */
    @Override
    public void registerListener(ComponentName component, ILasfListener callback) throws RemoteException {
    }

    @Override
    public void unregisterListener(ComponentName component) throws RemoteException {
    }

    @Override
    public void startListener() throws RemoteException {
    }

	@Override
	public void startListening(ILasfListener listener) throws RemoteException {
		
	}

    @Override
    public IBinder asBinder() {
        return null;
    }
}
}
