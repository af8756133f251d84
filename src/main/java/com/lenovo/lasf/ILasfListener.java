/*
 * Defines a callback interface carried over Binder, with a Stub for the receiving side and a Proxy
 * for callers. A caller turns an IBinder into an ILasfListener through Stub.asInterface. Each
 * Proxy method writes the interface token and its arguments into a Parcel, sends them under a
 * fixed transaction code, and reads back any remote exception. Stub.onTransact checks the token,
 * reads the same arguments in the same order, calls the matching method and writes the reply. When
 * the remote side does not handle a code, the Proxy falls back to a process-wide default
 * implementation if one was registered.
 */
package com.lenovo.lasf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ILasfListener extends IInterface {
    void onLasfCancel() throws RemoteException;

    /**
     * Sent as a length-prefixed array; writeByteArray and createByteArray carry a null array
     * across as null.
     */
    void onLasfBufferReceived(byte[] data) throws RemoteException;

    /**
     * A null Intent is allowed. It is sent as a 0 flag with no body; otherwise a 1 flag comes
     * before the Intent.
     */
    void onLasfResult(Intent resultIntent)throws RemoteException;

    /**
     * The only method that returns a value; the reply uses the same 0/1 presence flag before the
     * Intent.
     */
    Intent onLasfObtainControlIntent() throws RemoteException;

    void onLasfError(int errorCode, String errorMsg) throws RemoteException;

    void onLasfVolumeChg(float level) throws RemoteException;

    void onLasfStart()throws RemoteException;

    public abstract static class Stub extends Binder implements ILasfListener {
        /**
         * Every Proxy call writes this as the interface token, and every Stub case checks it, so
         * both sides must use the same string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.lenovo.lasf.ILasfListener";
        /**
         * The codes are not in method declaration order; each must match in Stub and Proxy,
         * because the code alone identifies the method on the wire.
         */
        static final int TRANSACTION_onLasfCancel = 0x00000007;
        static final int TRANSACTION_onLasfBufferReceived = 0x00000006;
        static final int TRANSACTION_onLasfResult = 0x00000003;
        static final int TRANSACTION_onLasfObtainControlIntent = 0x00000001;
        static final int TRANSACTION_onLasfError = 0x00000004;
        static final int TRANSACTION_onLasfVolumeChg = 0x00000005;
        static final int TRANSACTION_onLasfStart = 0x00000002;

        /**
         * attachInterface lets queryLocalInterface return this object, which is how asInterface
         * detects a same-process call.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process is returned as itself, so calls skip
         * parceling; any other binder is wrapped in a new Proxy.
         */
        public static ILasfListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof ILasfListener) {
                return (ILasfListener) iIn;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard Binder descriptor query by writing DESCRIPTOR to the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLasfObtainControlIntent: {
                    // Throws SecurityException if the caller's token does not match DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Intent _result = onLasfObtainControlIntent();
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before reading the flag and the Intent.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the Intent it is being written as a
                        // return value.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onLasfStart: {
                    data.enforceInterface(DESCRIPTOR);
                    onLasfStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLasfResult: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0;
                    // Mirrors Proxy.onLasfResult: a 0 flag means the caller passed null.
                    if (0 != data.readInt()) {
                        _arg0 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onLasfResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLasfError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int and then the string, the order in which Proxy.onLasfError
                    // wrote them; changing either side alone would misread the parcel.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    onLasfError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLasfVolumeChg: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0 = data.readFloat();
                    onLasfVolumeChg(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLasfBufferReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    onLasfBufferReceived(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLasfCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    onLasfCancel();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling, which returns false for codes
            // it does not know; Proxy then uses the default implementation if one is set.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILasfListener {
            private IBinder mRemote;

            /**
             * Holds the remote binder that every call in this Proxy goes through.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of ILasfListener; exposes the token that this Proxy writes.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Intent onLasfObtainControlIntent() throws RemoteException {
                Intent _result;
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking two-way call; false from transact means the remote
                    // did not handle the code.
                    boolean fg = mRemote.transact(Stub.TRANSACTION_onLasfObtainControlIntent, _data, _reply, 0);
                    if (!fg && getDefaultImpl() != null) {
                        return getDefaultImpl().onLasfObtainControlIntent();
                    }
                    // Rethrows an exception the remote side wrote; on success it only consumes the
                    // marker.
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = Intent.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onLasfStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean fg = mRemote.transact(Stub.TRANSACTION_onLasfStart, _data, _reply, 0);
                    if (!fg && getDefaultImpl() != null) {
                        getDefaultImpl().onLasfStart();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLasfResult(Intent resultIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that Stub reads before deciding whether to build an
                    // Intent.
                    if (resultIntent != null) {
                        _data.writeInt(1);
                        resultIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean fg = mRemote.transact(Stub.TRANSACTION_onLasfResult, _data, _reply, 0);
                    if (!fg && getDefaultImpl() != null) {
                        getDefaultImpl().onLasfResult(resultIntent);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLasfError(int ErrorCode, String ErrorMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Argument order must match Stub's readInt followed by readString.
                    _data.writeInt(ErrorCode);
                    _data.writeString(ErrorMessage);
                    boolean fg = mRemote.transact(Stub.TRANSACTION_onLasfError, _data, _reply, 0);
                    if (!fg && getDefaultImpl() != null) {
                        getDefaultImpl().onLasfError(ErrorCode, ErrorMessage);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLasfVolumeChg(float level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(level);
                    boolean fg = mRemote.transact(Stub.TRANSACTION_onLasfVolumeChg, _data, _reply, 0);
                    if (!fg && getDefaultImpl() != null) {
                        getDefaultImpl().onLasfVolumeChg(level);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLasfBufferReceived(byte[] receiveBufferSent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(receiveBufferSent);
                    boolean fg = mRemote.transact(Stub.TRANSACTION_onLasfBufferReceived, _data, _reply, 0);
                    if (!fg && getDefaultImpl() != null) {
                        getDefaultImpl().onLasfBufferReceived(receiveBufferSent);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLasfCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean fg = mRemote.transact(Stub.TRANSACTION_onLasfCancel, _data, _reply, 0);
                    if (!fg && getDefaultImpl() != null) {
                        getDefaultImpl().onLasfCancel();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by all Proxy instances and set at most once, through setDefaultImpl.
             */
            public static ILasfListener sDefaultImpl;
        }

        /**
         * Accepts only the first non-null implementation; a null argument, or any call after one
         * was set, returns false and changes nothing.
         */
        public static boolean setDefaultImpl(ILasfListener impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ILasfListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }

    /**
     * Nested in an interface, so it is implicitly public and static. Every callback does nothing,
     * and both onLasfObtainControlIntent and asBinder return null, so it has no Binder to send.
     */
    class Default implements ILasfListener {

        @Override
        public Intent onLasfObtainControlIntent() throws RemoteException {
            return null;
        }

        @Override
        public void onLasfStart() throws RemoteException {

        }

        @Override
        public void onLasfResult(Intent resultIntent) throws RemoteException {

        }

        @Override
        public void onLasfError(int ErrorCode, String ErrorMessage) throws RemoteException {

        }

        @Override
        public void onLasfVolumeChg(float level) throws RemoteException {

        }

        @Override
        public void onLasfBufferReceived(byte[] receiveBufferSent) throws RemoteException {

        }

        @Override
        public void onLasfCancel() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
