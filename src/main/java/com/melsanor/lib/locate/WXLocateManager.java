/*
 * Coordinates several location providers behind one callback, driving them with timed retries and
 * forwarding the first fix to the caller. initLocateManager fills a map from type constants to
 * providers, and startTimer then posts a message every second to LocateHandler, which starts the
 * matching provider or providers on the handler's thread. If the Baidu phase has no success within
 * ten seconds it hands over to a Google phase, and if that also times out the handler reports
 * failure through the activity and a toast. Separately, googleToBaidu and getAddress chain HTTP
 * calls to the Baidu web service through LocateAsyncTask and return results through listener
 * fields.
 */
package com.melsanor.lib.locate;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melsanor.lib.ui.IWXActivity;
import com.melsanor.lib.util.JsonHelper;
import com.melsanor.lib.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 定位管理器
 * 封装其它定位信息提供者的定位结果
 *
 */
public class WXLocateManager implements WXLocationListener {

    // 定位方式
    public final static int UNCONDI = 0;// 无条件
    public final static int BAIDU = 1;// 百度
    public final static int GOOGLE = 2;// 谷歌
    public final static int WIFI = 3;// wifi
    public final static int STATION = 4;// 基站
    public final static int ACCURACY = 5;// 准确度
    public final static int SPEED = 6;// 速度

    /**
     * Shared by both timers: each tick measures elapsed time from startTime, and startGooogleTimer
     * resets it so the Google phase gets its own full window.
     */
    private long startTime;// 开始时间
    private long endTime;// 结束时间

    /**
     * Set true on every timer tick and cleared by onLocationChanged after forwarding a fix, so a
     * fix is forwarded only if a tick has run since the last forwarded one.
     */
    private boolean isLocateStart = false;// 是否开始定位

    // 各种定位的实现，key是定位枚举值，value是实际的service
    private Map<Integer, BaseLocate> locateMap;

    private IWXActivity activity;
    private WXLocationListener listener;
    private Context context;
    /**
     * Type of the running phase; it decides which messages are posted and removed and which
     * providers stopLocate shuts down, so it must still hold the old phase when that phase is
     * stopped.
     */
    private int locateType;

    private LocateGeocoderListener geocoderListener;
    private WXLocateConvertListener convertListener;

    private StationLocation station;
    private GoogleLocate google;
    private BaiduLocate baidu;
    private WifiLocate wifi;

    private LocateHandler myHandler;
    private Timer timerGoogle;
    private Timer timerBaidu;

    private final String TAG = "WXLocateManager";
    private LogUtil log = LogUtil.createInstance(TAG);

    // 定位响应时间
    private final int MAX_LOCATE_TIME = 10 * 1000;
    /**
     * Kept outside the range 0 to 6 of the type constants so a failure message is never taken for
     * a start request in handleMessage.
     */
    private final int LOCATE_FAILED = 7;

    /**
     * First tick after 10 ms, then one every 1000 ms; with the ten-second limit, ticks at about
     * 10, 1010 … 9010 ms elapsed post start requests (ten in all) and the tick at about 10010 ms
     * ends the phase.
     */
    private final long delay = 10;
    private final long period = 1000;

    /**
     * Handed to GoogleLocate when initLocateManager builds it, so it must be set before that call
     * to reach the provider.
     */
    private CurrentLocationListener currentLocationListener; //用以指示当前定位结果，从google定位出来的

    // 百度地图web服务的地址（坐标转换、逆地址解析）
    public static String baiduApiUrl = "http://api.map.baidu.com";


    /**
     * Messages come from timer threads; the no-argument constructor binds to the Looper of the
     * creating thread, so startLocate and the failure toast run on the thread that built the
     * manager, which must have a Looper.
     */
    class LocateHandler extends Handler {
        public LocateHandler() {

        }

        public LocateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 无条件
                case UNCONDI:
                case SPEED:
                    // Unconditional and speed modes start every provider in the map on each tick.
                    Iterator key = locateMap.keySet().iterator();
                    while (key.hasNext()) {
                        Integer locateKey = (Integer) key.next();
                        if (locateMap.get(locateKey) != null)
                            locateMap.get(locateKey).startLocate();// 执行map中的所有service
                    }
                    break;

                case BAIDU:
                    if (locateMap.get(BAIDU) != null) {
                        locateMap.get(BAIDU).startLocate();// 百度地图
                    }
                    break;
                case GOOGLE:
                    if (locateMap.get(GOOGLE) != null) {
                        locateMap.get(GOOGLE).startLocate();// google
                    }
                    break;
                // Posted only by the Google timer when its window expires; exceptions from the
                // activity or toast are caught so the handler keeps running.
                case LOCATE_FAILED:
                    try {
                        activity.handleLocateException();// 处理定位异常
                        Toast.makeText(context, "定位失败,请检查手机定位是否开启！",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Covers WIFI and STATION, which have map entries; ACCURACY has none, so a tick of
                // that type starts nothing.
                default:
                    if (locateMap.get(msg.what) != null)
                        locateMap.get(msg.what).startLocate();// key是枚举值，value是实际的service
                    break;
            }
        }
    }

    private enum TASK_TYPE {
        Geocoder, Convert // 反向地址解析类型, Google转百度位置坐标
    }

    /**
     * Runs one HTTP GET off the UI thread; the single argument array holds the TASK_TYPE name at
     * index 0 and the URL at index 1, and onPostExecute picks its parsing branch by that name.
     */
    private class LocateAsyncTask extends AsyncTask<String[], Void, String> {
        String[] params;

        @Override
        protected void onPostExecute(String ret) {
            // Expects JSON with a result object carrying formatted_address; any missing field
            // throws and is caught, so the listener is simply not called.
            if (TASK_TYPE.Geocoder.toString().equals(params[0])) {
                try {
                    String address = ((HashMap) new JsonHelper<HashMap>().fromJsonByClass(
                            ret, HashMap.class).get("result")).get("formatted_address")
                            .toString();
                    if (geocoderListener != null)
                        geocoderListener.onComplete(address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TASK_TYPE.Convert.toString().equals(params[0])) {
                try {
                    HashMap map = new JsonHelper<HashMap>().fromJsonByClass(ret,
                            HashMap.class);
                    // The convert response carries x and y Base64-encoded; after decoding and
                    // parsing they are passed on as {y, x}, so the listener gets latitude first,
                    // matching googleToBaidu's lat, lng order.
                    double x = Double.parseDouble(decode(map.get("x")));
                    double y = Double.parseDouble(decode(map.get("y")));
                    if (convertListener != null) {
                        convertListener.onComplete(new double[]{y, x});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String[]... params) {
            // Kept on the instance so onPostExecute, which receives only the response string, can
            // tell which kind of request this was.
            this.params = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            String url, ret = "";
            HttpGet httpRequest;

            try {
                url = params[0][1];// url
                Log.e("url", url.replaceAll("key=[^&]*", "key=***"));
                httpRequest = new HttpGet(url);
            } catch (Exception e) {
                // A malformed URL returns the empty string without making any request.
                return ret;
            }

            try {
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                httpResponse.getStatusLine().getStatusCode();

                HttpEntity entity = httpResponse.getEntity();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        entity.getContent()));
                // loading the buffer from the url
                StringBuffer sb = new StringBuffer();
                String result = br.readLine();
                while (result != null) {
                    sb.append(result);
                    result = br.readLine();
                }
                ret = sb.toString();
                return ret;

            } catch (Exception e) {
                return ret;
            }

        }

    }

    /**
     * Must run before startTimer, since the timers and handler dereference locateMap and its
     * provider entries; it reads currentLocationListener at this point.
     */
    public void initLocateManager() {
        locateMap = new HashMap<Integer, BaseLocate>();
        wifi = new WifiLocate(context, this);
        station = new StationLocation(context, this);
        google = new GoogleLocate(context, this, getCurrentLocationListener());
        baidu = new BaiduLocate(context, this);
        locateMap.put(BAIDU, baidu);
        locateMap.put(GOOGLE, google);
        locateMap.put(STATION, station);
        locateMap.put(WIFI, wifi);
    }

    /**
     * @param context  上下文
     * @param listener 接收定位结果
     * @param activity 定位失败时处理异常
     */
    public WXLocateManager(Context context, WXLocationListener listener,
                           IWXActivity activity) {
        super();
        this.listener = listener;
        this.context = context;
        this.activity = activity;
        this.myHandler = new LocateHandler();
    }

    /**
     * 开启定时器任务： 定时在handler中发送持续执行任务
     *
     * @param type 定位类型
     */
    public void startTimer(final int type, int maxLocateTime) {
        locateType = type;// 定位枚举类型
        startTime = System.currentTimeMillis();

        timerBaidu = new Timer();
        timerBaidu.schedule(new TimerTask() {
            @Override
            public void run() {
                endTime = System.currentTimeMillis();
                // Success for this phase is read from the BAIDU provider's flag, whatever type was
                // passed in.
                if (!locateMap.get(BAIDU).isLocateSuccess) {
                    if ((endTime - startTime) < MAX_LOCATE_TIME) {
                        log.makeLogText("Baidu定位的Timer正在运行" + (endTime - startTime));
                        isLocateStart = true;
                        Message msg = new Message();
                        msg.what = locateType;
                        myHandler.sendMessage(msg);// 执行的方法
                    } else {
                        // stopTimer must come before startGooogleTimer: the latter overwrites
                        // locateType with GOOGLE, and stopTimer uses locateType to remove pending
                        // messages and stop the providers of the ending phase.
                        stopTimer();
                        startGooogleTimer();// 先停百度timer（停的是locateType的定位），再开启google timer
                    }
                } else {
                    stopTimer();
                }

            }
        }, delay, period);
    }

    // 停止定时器任务
    public void stopTimer() {
        if (timerBaidu != null) {
            log.makeLogText("Baidu定位的Timer停止");
            // Drops start requests already queued but not yet handled, so no provider is restarted
            // after the stop.
            myHandler.removeMessages(locateType);// 清空消息队列
            stopLocate();// 停止定位
            timerBaidu.cancel();
            timerBaidu = null;
        }
    }

    public void startGooogleTimer() {
        locateType = GOOGLE;
        timerGoogle = new Timer();// 初始化google定位的timer
        startTime = System.currentTimeMillis();// 真正开始时间

        timerGoogle.schedule(new TimerTask() {
            @Override
            public void run() {
                endTime = System.currentTimeMillis();
                if (!locateMap.get(GOOGLE).isLocateSuccess) {
                    if ((endTime - startTime) < MAX_LOCATE_TIME) {
                        log.makeLogText("Google定位的Timer开始运行" + (endTime - startTime));
                        isLocateStart = true;
                        Message msg = new Message();
                        msg.what = locateType;
                        myHandler.sendMessage(msg);
                    } else {
                        // After the Google window the timer is stopped and LOCATE_FAILED is
                        // posted, ending the sequence.
                        stopGoogleTimer();
                        Message msg = new Message();
                        msg.what = LOCATE_FAILED;
                        myHandler.sendMessage(msg);
                    }
                } else {
                    stopGoogleTimer();
                }

            }
        }, delay, period);
    }

    public void stopGoogleTimer() {
        if (timerGoogle != null) {
            log.makeLogText("Google定位的Timer停止");
            myHandler.removeMessages(locateType);
            stopLocate();// 停止定位
            timerGoogle.cancel();
            timerGoogle = null;
        }
    }

    // google 位置转百度
    public void googleToBaidu(double lat, double lng,
                              WXLocateConvertListener convertListener) {
        // The callback is a field shared by every conversion, so a later call replaces the
        // callback that any still-pending conversion will invoke.
        setConvertListener(convertListener);
        String url = baiduApiUrl + "/ag/coord/convert?from=2&to=4&x="
                + lng + "&y=" + lat;
        new LocateAsyncTask().execute(new String[][]{{
                TASK_TYPE.Convert.toString(), url}});
    }

    /**
     * 逆向地址编码，需要从google转百度
     *
     * @param lat              纬度
     * @param lng              经度
     * @param geocoderListener 接收地址结果
     */
    public void getAddress(double lat, double lng,
                           LocateGeocoderListener geocoderListener) {
        setGeocoderListener(geocoderListener);
        // Two steps: the coordinates are converted first, then the converted pair, latitude first,
        // goes to the geocoder, whose address reaches geocoderListener through onPostExecute.
        googleToBaidu(lat, lng, new WXLocateConvertListener() {
            @Override
            public void onComplete(double[] location) {
                String url = baiduApiUrl + "/geocoder?output=json"
                        + "&location=" + location[0] + "," + location[1]
                        + "&key=YOUR_BAIDU_API_KEY";
                new LocateAsyncTask().execute(new String[][]{{
                        TASK_TYPE.Geocoder.toString(), url}});
            }
        });
    }

    /**
     * Returns null for null input; otherwise Base64-decodes the value's string form and builds a
     * String with the platform default charset.
     */
    public static String decode(Object encode) {
        if (encode == null)
            return null;
        Base64 base64 = new Base64();
        byte[] debytes = base64.decode(String.valueOf(encode).getBytes());
        return new String(debytes);
    }

    //停止当前的的locate（有可能多个打开）
    public void stopLocate() {
        if (locateType == BAIDU) {//百度
            if (locateMap.get(BAIDU) != null) {
                locateMap.get(BAIDU).stopLocate();
                // Clearing the success flag lets the next timer run start this provider again
                // instead of stopping at once.
                locateMap.get(BAIDU).isLocateSuccess = false;
            }
        } else if (locateType == GOOGLE) {//google
            if (locateMap.get(GOOGLE) != null) {
                locateMap.get(GOOGLE).stopLocate();
                locateMap.get(GOOGLE).isLocateSuccess = false;
            }
        } else {
            // 无条件或速度定位时停止所有定位
            if (locateType == UNCONDI || locateType == SPEED) {
                Iterator key = locateMap.keySet().iterator();
                while (key.hasNext()) {
                    Integer locateKey = (Integer) key.next();
                    if (locateMap.get(locateKey) != null)
                        locateMap.get(locateKey).stopLocate();// 停止map中的所有service
                }
            } else {
                if (locateMap.get(locateType) != null) {
                    locateMap.get(locateType).stopLocate();
                }
            }
        }
    }

    @Override
    public synchronized void onLocationChanged(String provider, double lat, double lng) {
        if (isLocateStart) {
            isLocateStart = false;
            if (listener != null) {
                listener.onLocationChanged(provider, lat, lng);
            }
            stopLocate();
        }
    }

    public boolean isLocateStart() {
        return isLocateStart;
    }

    public void setLocateStart(boolean isLocateStart) {
        this.isLocateStart = isLocateStart;
    }

    public void setGeocoderListener(LocateGeocoderListener geocoderListener) {
        this.geocoderListener = geocoderListener;
    }

    public void setConvertListener(WXLocateConvertListener convertListener) {
        this.convertListener = convertListener;
    }

    public CurrentLocationListener getCurrentLocationListener() {
        return currentLocationListener;
    }

    public void setCurrentLocationListener(CurrentLocationListener currentLocationListener) {
        this.currentLocationListener = currentLocationListener;
    }
}
