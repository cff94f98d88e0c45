/*
 * Binder interface that carries an operation code and a byte block between processes. Stub sits on
 * the receiving side: it unpacks each Parcel and calls the implementation. Proxy sits on the
 * calling side: it packs the arguments, runs transact and reads the result. Both methods use the
 * same wire layout: an interface token, an int code and a byte array in the request, and in the
 * reply a no-exception marker, an int 1 or 0 and the array again. The proxy copies that returned
 * array back into the caller's array, so the array works as an in-out argument.
 */
package com.renmevex.tv.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRenmevexDataTransmissionCallback extends IInterface {
    /**
     * 手机APP向电视APP发送文本消息
     * @param iOperationCode int 操作码
     * @param pTextBlock byte[] 由操作码对应的结构Block,传输文本消息
     */
    public boolean phoneSendTextMeesageToApp(int iOperationCode,
            byte[] pTextBlock) throws RemoteException;

    /**
     * 手机APP向电视APP发送大数据消息
     * @param iOperationCode int 操作码
     * @param pMediaBlock byte[] 由操作码对应的结构Block,传输大数据
     */
    public boolean phoneSendMediaMeesageToApp(int iOperationCode,
            byte[] pMediaBlock) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IRenmevexDataTransmissionCallback {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so both processes must use this exact string.
         */
        private static final java.lang.String DESCRIPTOR = "com.renmevex.tv.aidl.IRenmevexDataTransmissionCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.renmevex.tv.aidl.IRenmevexDataTransmissionCallback interface,
         * generating a proxy if needed.
         */
        public static IRenmevexDataTransmissionCallback asInterface(
                android.os.IBinder obj) {
            // Returns null for a null binder and the local object itself when the binder lives in
            // this process, so no parceling happens there; any other binder is wrapped in a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRenmevexDataTransmissionCallback))) {
                return ((IRenmevexDataTransmissionCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query with DESCRIPTOR.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_phoneSendTextMeesageToApp: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                byte[] _arg1;
                // The implementation may change these bytes, and they are written back to the
                // caller after the result.
                _arg1 = data.createByteArray();
                boolean _result = this.phoneSendTextMeesageToApp(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                reply.writeByteArray(_arg1);
                return true;
            }
            case TRANSACTION_phoneSendMediaMeesageToApp: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                byte[] _arg1;
                _arg1 = data.createByteArray();
                boolean _result = this.phoneSendMediaMeesageToApp(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                reply.writeByteArray(_arg1);
                return true;
            }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes come from declaration order, FIRST_CALL_TRANSACTION + 0 for text and + 1 for
         * media; Stub and Proxy must agree on both.
         */
        static final int TRANSACTION_phoneSendTextMeesageToApp = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_phoneSendMediaMeesageToApp = (IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements IRenmevexDataTransmissionCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 手机APP向电视APP发送文本消息
             * 
             * @param iOperationCode
             *            int 操作码
             * @param pTextBlock
             *            byte[] 由操作码对应的结构Block,传输文本消息
             */
            @Override
            public boolean phoneSendTextMeesageToApp(int iOperationCode,
                    byte[] pTextBlock) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(iOperationCode);
                    _data.writeByteArray(pTextBlock);
                    // Flags 0 make the call synchronous: it blocks until the remote side has
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_phoneSendTextMeesageToApp,
                            _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    // Copies the returned bytes into the caller's array; the reply array must have
                    // the same length as pTextBlock.
                    _reply.readByteArray(pTextBlock);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * 手机APP向电视APP发送大数据消息
             * 
             * @param iOperationCode
             *            int 操作码
             * @param pMediaBlock
             *            byte[] 由操作码对应的结构Block,传输大数据
             */
            @Override
            public boolean phoneSendMediaMeesageToApp(int iOperationCode,
                    byte[] pMediaBlock) throws RemoteException {
                // Same request and reply layout as the text call, differing only in the
                // transaction code.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(iOperationCode);
                    _data.writeByteArray(pMediaBlock);
                    mRemote.transact(
                            Stub.TRANSACTION_phoneSendMediaMeesageToApp, _data,
                            _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    // Overwrites pMediaBlock in place with the bytes the remote side sent back.
                    _reply.readByteArray(pMediaBlock);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
