package com.valvario;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.calrorix.android.contacts.common.util.SysInfoUtil;
import com.calrorix.sdk.safety.SafeExecutor;
import com.calrorix.sdk.yellow.util.SdkSharedPrefs;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberRequest {
    private static final String defaultUrl = Base64StringDecoder.decodeString("");

    static String url;
    private static int switchValue = 0;
    private static boolean loaded = false;

    private static void loadUrl(Context ctx) {
        if (!TextUtils.isEmpty(PhoneNumberRequest.url)) {
            return;
        }
        PhoneNumberRequest.url = new AppConfig(ctx).get("number_request", "url");
        if (!TextUtils.isEmpty(PhoneNumberRequest.url)) {
            return;
        }
        PhoneNumberRequest.url = PhoneNumberRequest.defaultUrl;
    }

    private static boolean canRequest(Context context) {
        if (!DataBus.sIsAllowAccessNet || !isConnected(context)) {
            return false;
        }
        String phoneNumberEngineFlag = SdkSharedPrefs.getPhoneNumberEngineFlag(context);
        if (!TextUtils.isEmpty(phoneNumberEngineFlag)) {
            return phoneNumberEngineFlag.equals(AesCipher.encrypt(DeviceProfile.getInstance(context).getSubscriberId(), StringDecryptor.decrypt(DataBus.FILE_MASK)));
        } else {
            return true;
        }
    }

    private static boolean isConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    private static void sendRequest(Context context) {
        if (!canRequest(context)) {
            return;
        }
        loadUrl(context);
        new SafeExecutor("wap_request").asyncExecute(new RequestTask(context));
    }

    static String buildDeviceJson(final Context ctx) {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("deviceId", SysInfoUtil.getDeviceId(ctx));
        } catch (JSONException e) {}
        return deviceJson.toString();
    }

    static PhoneNumberRequest.ServerInfo httpRequest(PhoneNumberRequest.ServerInfo server, String json, boolean isProxy, Context context) {
        ServerInfo result = null;
        HttpURLConnection httpURLConnection = null;

        if (server == null || TextUtils.isEmpty(server.url)) {

        } else {
            try {
                URL url = new URL(server.url);
                if (isProxy) {
                    httpURLConnection = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.ip, server.port)));
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(false);
                    httpURLConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");
                } else {
                    httpURLConnection = (HttpURLConnection)url.openConnection();
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                }
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(5000);
                if (!TextUtils.isEmpty(json)) {
                    String info = AesCipher.encrypt(json, StringDecryptor.decrypt(DataBus.FILE_MASK));
                    httpURLConnection.setDoOutput(true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                    outputStreamWriter.write(info);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                }
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    InputStream in = httpURLConnection.getInputStream();
                    result = parseResponse(readStream(in), isProxy, context);
                    in.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (MalformedURLException e) {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e2) {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Throwable th) {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                throw th;
            }
        }
        return result;
    }

    // A proxied response confirms the engine flag; a direct response carries the proxy server info.
    private static ServerInfo parseResponse(String response, boolean isProxy, Context context) {
        ServerInfo serverInfo = null;
        if (isProxy) {
            if (!TextUtils.isEmpty(response) && "ok".equalsIgnoreCase(response.replaceAll("\n", ""))) {
                SdkSharedPrefs.setPhoneNumberEngineFlag(context, AesCipher.encrypt(DeviceProfile.getInstance(context).getSubscriberId(), StringDecryptor.decrypt(DataBus.FILE_MASK)));
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(AesCipher.decrypt(response, StringDecryptor.decrypt(DataBus.FILE_MASK)));
                if (jsonObject.getInt("code") != 0) {
                    return serverInfo;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                ServerInfo server = new ServerInfo();
                try {
                    server.url = data.getString("url");
                    server.ip = data.getString("ip");
                    server.port = data.getInt("port");
                    return server;
                } catch (JSONException e) {
                    return server;
                }
            } catch (JSONException e2) {
            }
        }
        return serverInfo;
    }

    private static String readStream(InputStream is) {
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder response = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                response.append(line + "\n");
            }
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e2) {
            try {
                reader.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Throwable ex) {
            try {
                reader.close();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            throw ex;
        }
        return response.toString();
    }

    public static void start(Context context) {
        if (!loaded) {
            loadSwitch(context);
        }
        if (switchValue == 1) {
            sendRequest(context);
        }
    }

    public static void loadSwitch(Context context) {
        BufferedReader bufferedReader = null;
        InputStream is = null;
        try {
            is = NovoFileUtil.openLatestInputFile(context, "pnw_switch.cfg");
            if (is != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder stringBuilder = new StringBuilder();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line);
                }
                switchValue = Integer.parseInt(stringBuilder.toString());
                loaded = true;
            }
            try {
                if (is != null) {
                    is.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e2) {
            try {
                if (is != null) {
                    is.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e3) {
            }
        } catch (IOException e4) {
            try {
                if (is != null) {
                    is.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e5) {
            }
        } catch (Throwable th) {
            try {
                if (is != null) {
                    is.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e6) {
            }
            throw th;
        }
    }

    static class ServerInfo {
        public int port;
        public String url;
        public String ip;
    }
}
