// Stand-in for the LASF server app's control service (package com.lenovo.lasf, another app), the
// peer LasfManager binds to. It keeps the listeners registered per component; startListener and
// startListening run one recognition with this app's in-process LenovoSpeechRecognizer, using the
// listener's control intent, and hand back onLasfStart, then onLasfResult or onLasfError.
package com.lenovo.lasf.speech;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.speech.RecognitionListener;

import com.lenovo.lasf.ILasfListener;
import com.lenovo.lasf.ILasfManager;

import java.util.HashMap;
import java.util.Map;

public class LasfControlService extends Service {

    private final Map<ComponentName, ILasfListener> listeners = new HashMap<>();

    private final ILasfManager.Stub binder = new ILasfManager.Stub() {
        @Override
        public void registerListener(ComponentName component, ILasfListener callback) {
            listeners.put(component, callback);
        }

        @Override
        public void unregisterListener(ComponentName component) {
            listeners.remove(component);
        }

        @Override
        public void startListener() throws RemoteException {
            for (ILasfListener listener : listeners.values()) {
                startListening(listener);
            }
        }

        @Override
        public void startListening(final ILasfListener listener) throws RemoteException {
            Intent intent = listener.onLasfObtainControlIntent();
            LenovoSpeechRecognizer recognizer = LenovoSpeechRecognizer.getInstance();
            recognizer.init(LasfControlService.this);
            recognizer.setRecognitionListener(new RecognitionListener() {
                public void onReadyForSpeech(Bundle params) {}
                public void onBeginningOfSpeech() {}
                public void onRmsChanged(float rmsdB) {}
                public void onBufferReceived(byte[] buffer) {}
                public void onEndOfSpeech() {}
                public void onPartialResults(Bundle partialResults) {}
                public void onEvent(int eventType, Bundle params) {}

                public void onError(int error) {
                    try {
                        listener.onLasfError(error, "recognition error " + error);
                    } catch (RemoteException ignored) {
                    }
                }

                public void onResults(Bundle results) {
                    try {
                        listener.onLasfResult(new Intent().putExtras(results));
                    } catch (RemoteException ignored) {
                    }
                }
            });
            listener.onLasfStart();
            recognizer.startListening(intent == null ? new Intent() : intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
