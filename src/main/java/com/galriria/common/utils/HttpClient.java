/*
 * Extends the Apache DefaultHttpClient so that requests over a mobile link go through the current
 * APN's proxy, and so that the device can first be switched to a chosen APN. setApn may turn Wi-Fi
 * off, finds or adds the APN through ApnUtil, asks ApnUtil.switchApn to switch with this object as
 * its listener, and starts a three-second timer. onApnChanged moves iApnChangeState from Changing
 * to Changed, or from Restoring to Restored, and forwards each match to the OnApnSwitchListener
 * that setApn stored. execute rebuilds the timeout parameters on every call and adds the proxy
 * route when not on Wi-Fi. disconnection shuts the connection manager down and turns Wi-Fi back on
 * if setApn turned it off.
 */
package com.galriria.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galriria.common.utils.ApnUtil.ApnInfo;
import com.galriria.common.utils.ApnUtil.OnApnChangedListener;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClient extends DefaultHttpClient implements OnApnChangedListener
{
    /**
     * Listener from the latest setApn call; onApnChanged and the timeout task call it without a
     * null check.
     */
    private OnApnSwitchListener iCallback;
    private String              TAG            = "HttpClient";
    private Context             iContext       = null;
    /**
     * APN that was current when the last switch started; onApnChanged compares reported APNs
     * against it while Restoring.
     */
    private ApnInfo             iOldApnInfo    = null;
    /**
     * Most recent APN passed to onApnChanged, stored whatever the state.
     */
    private ApnInfo             iNewApnInfo    = null;
    /**
     * APN asked for by the last setApn; a reported APN matching it ends the Changing state.
     */
    private ApnInfo             iSetApnInfo    = null;
    /**
     * True when setApn's call to disableWifi returned true; disconnection reads it to turn Wi-Fi
     * back on.
     */
    private boolean             iSetDisableWifi = false;
    private ApnChangeState      iApnChangeState = ApnChangeState.Unchange;
    private ApnUtil             apnUtil      = new ApnUtil();                   //代码配置APN
    /**
     * Timer from the last accepted switch; it is cancelled when the APN takes effect or when
     * setApn is called again.
     */
    private Timer               iTimeout = null;
    public  enum ApnChangeState{Unchange,Changing,Changed,ChangeFailed,ChangeTimeout,Restoring,Restored,RestoreFailed}
    /**
     * Timeouts are in milliseconds, 60 000 each by default; execute copies them into fresh
     * parameters on every request.
     */
    private int                 coTimeout = 60*1000;                            //connection超时
    private int                 soTimeout = 60*1000;                            //读取数据超时
    /**
     * No parameters are given to the parent; execute installs its own before each request.
     * getManager() supplies a suitable connection manager.
     */
    public HttpClient(Context aContext, ClientConnectionManager aManager)
    {
        super(aManager, null);
        this.iContext = aContext;
    }

    /** 用于监听代码配置APN */
    @Override
    public void onApnChanged(ApnInfo aApnInfo)
    {
        // Every reported APN is recorded first, then checked against whichever APN the current
        // state is waiting for.
        iNewApnInfo = aApnInfo;
        //APN切换中,如果其已生效？
        if( iApnChangeState==ApnChangeState.Changing && iSetApnInfo!=null && aApnInfo!=null )
        {
            // A match ends the switch, cancels the timer so onApnChangeTimeout will not fire, and
            // notifies the listener.
            if( apnUtil.isSameApnInfo(aApnInfo, iSetApnInfo) )
            {
                iApnChangeState = ApnChangeState.Changed;      //已成功
                if( iTimeout!=null )
                {
                    iTimeout.cancel();
                }
                this.iCallback.onApnChanged(aApnInfo);                          //回调：apn生效了
            }
        }
        //APN恢复中,如果其已恢复？
        if( iApnChangeState==ApnChangeState.Restoring && iOldApnInfo!=null && aApnInfo!=null )
        {
            // While restoring, a reported APN equal to the one saved by setApn marks the restore
            // as done.
            if( apnUtil.isSameApnInfo(aApnInfo, iOldApnInfo) )
            {
                iApnChangeState = ApnChangeState.Restored;     //已还原
                this.iCallback.onApnRestored(aApnInfo);
            }
        }
    }

    /** 设置APN，若是已经存在则表示直接采用；若是不存在则先添加再采用
     *  Return  true : 当前APN已是该APN，或已开始切换；
     *          false: 添加或切换APN失败
     */
    public boolean setApn(ApnInfo aApnInfo, OnApnSwitchListener aCallback)
    {
        boolean result = false;
        // The request and listener are stored before the context check, so they are replaced even
        // when false is returned.
        iSetApnInfo = aApnInfo;
        iCallback   = aCallback;
        if( iContext!=null )
        {
            // 取消上一次的Timer:
            if( iTimeout!=null )
            {
                // A cancelled Timer cannot be scheduled again, so a new one is made below if a
                // switch starts.
                iTimeout.cancel();
            }
            // 当设置APN时临时关闭WIFI：
            if(NetworkUtil.getNetworkType(iContext) == NetworkUtil.NETWORK_TYPE_WIFI)
            {
                // Wi-Fi is turned off only when NetworkUtil reports a Wi-Fi type (Ethernet counts
                // as Wi-Fi there), so that the mobile APN carries the traffic.
                iSetDisableWifi = NetworkUtil.disableWifi(iContext);
            }
            // 检查当前APN是否与该APN一样：
            ApnInfo curApnInfo = apnUtil.getCurrentApnInfo(iContext);
            // If the current APN cannot be read, no switch is made and false is returned, though
            // Wi-Fi may already be off.
            if( curApnInfo != null )
            {
                // Already on the requested APN: the listener is told at once, no timer starts and
                // the state is left unchanged.
                if( apnUtil.isSameApnInfo(aApnInfo, curApnInfo) )
                {
                    //跟当前的APN一样：
                    aCallback.onApnChanged(curApnInfo);
                    result = true;
                }
                else
                {
                    ContentResolver resolver = iContext.getContentResolver();
                    // A stored entry that matches is used in place of the caller's object, so its
                    // id comes from that stored entry.
                    if(apnUtil.existsSameApnInfo(resolver,aApnInfo))
                    {
                        //已经存在，采用已有的：
                        aApnInfo = apnUtil.getSameApnInfo(resolver,aApnInfo);
                    }
                    else
                    {
                        //得到MCC、MNC、数值运营商代号：
                        TelephonyManager tm =(TelephonyManager)iContext.getSystemService(Context.TELEPHONY_SERVICE);
                        String imsi=null;
                        if( tm!=null )
                        {
                            // imsi stays null when no TelephonyManager is available.
                            imsi=tm.getSubscriberId();
                        }
                        // Missing MCC and MNC are filled in on the caller's object. numeric
                        // defaults to the two joined, for example MCC "123" and MNC "45" give
                        // "12345".
                        if( StringUtil.isEmpty(aApnInfo.mcc) )
                        {
                            aApnInfo.mcc=PhoneUtil.getMCC(imsi);
                        }
                        if(StringUtil.isEmpty(aApnInfo.mnc))
                        {
                            aApnInfo.mnc=PhoneUtil.getMNC(imsi);
                        }
                        if(StringUtil.isEmpty(aApnInfo.numeric))
                        {
                            aApnInfo.numeric=aApnInfo.mcc+aApnInfo.mnc;
                        }
                        //添加：
                        aApnInfo.id=apnUtil.addApnInfo(resolver, aApnInfo);
                    }
                    // An id below 1, or a null entry from the lookup, leaves the state unchanged
                    // and result false.
                    if( aApnInfo != null && aApnInfo.id >= 1 )
                    {
                        iApnChangeState = ApnChangeState.Changing;
                        // Saved so that onApnChanged can recognise a later restore.
                        iOldApnInfo     = curApnInfo;
                        //设置APN：
                        if( !apnUtil.switchApn(iContext, aApnInfo, this) )
                        {
                            // switchApn refused the change; no timer starts and false is returned.
                            iApnChangeState = ApnChangeState.ChangeFailed;
                        }
                        else
                        {
                            //配置APN等待超时时间：
                            iTimeout = new Timer();
                            // Unless onApnChanged cancels the timer first, onApnChangeTimeout runs
                            // on the Timer's own thread after three seconds. The state is left at
                            // Changing.
                            iTimeout.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    iCallback.onApnChangeTimeout();
                                    // Cancelling ends the timer thread after its single run.
                                    iTimeout.cancel();
                                }
                            }, 3*1000);
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * The connection manager is shut down, then Wi-Fi is turned back on only if setApn turned it
     * off. The APN is not restored here, and exceptions are logged without being rethrown.
     */
    public void disconnection()
    {
        try
        {
            this.getConnectionManager().shutdown();
        
            if ( iSetDisableWifi && iContext != null )
            {
                NetworkUtil.enableWifi(iContext);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /** 用于执行HTTP请求
     */
    public HttpResponse execute(HttpRequestBase aHttpRequest) throws Exception
    {
        //如果使用WAP接入方式上网，则需要把该变量设置为代理点：
        HttpHost proxy = null;
        // 取得代理：
        if(iContext != null && NetworkUtil.getNetworkType(iContext)!=NetworkUtil.NETWORK_TYPE_WIFI)
        {
            //apnUtil.getCurrentApnInfo可能抛出异常,此时不使用代理
            try {
            // When not on Wi-Fi (this includes mobile, unknown and unconnected), a current APN
            // with a non-empty proxy host and a positive port gives an HTTP proxy. If anything
            // fails here, the request is sent without a proxy.
            ApnInfo curApnInfo = apnUtil.getCurrentApnInfo(iContext);
            if( curApnInfo!=null && IPAddrUtil.isValid(curApnInfo.proxy) && curApnInfo.port>0 )
            {
                proxy = new HttpHost(curApnInfo.proxy, curApnInfo.port, "http");
                this.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                LogUtil.writeLog("getCurrentApnInfo:"+e.getMessage());
            }
        }
        //超时等待参数：
        HttpParams     httpParams;
        
        // Every parameter set earlier on this client is dropped. Only the current timeouts and the
        // proxy remain, so calls to setConnectionTimeout or setSoTimeout take effect on the next
        // request.
        httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, coTimeout);   // socket 与 httpserver 连接超时
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);           // 读取socket数据超时
        this.setParams(httpParams);
        //新参数替换了旧参数，需重新设置代理：
        if(proxy!=null)
        {
            httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        //执行发送HTTP请求：
        HttpResponse httpResponse = null;
        LogUtil.writeLog("proxy:"+proxy);
        //如果代理值为空，说明能直接上网：
        if(proxy==null)
        {
            httpResponse = super.execute(aHttpRequest);
        }
        else
        {
            // Through a proxy, the target host is passed explicitly from the request URI.
            // getPort() gives -1 when the URL has no port, and HttpHost then uses the scheme's
            // default port.
            String scheme  = aHttpRequest.getURI().getScheme();             //获取协议类型
            URI uri       = aHttpRequest.getURI();
            HttpHost httpHost = new HttpHost(uri.getHost(), uri.getPort(), scheme);
            httpResponse = super.execute(httpHost, aHttpRequest);
        }
        // The response is returned whatever its status, so callers must check the code.
        LogUtil.writeLog("rescode:"+httpResponse.getStatusLine().getStatusCode());
        return httpResponse;
    }
    public void setConnectionTimeout(int Timeout)
    {
        // Values below 1 are ignored, so the timeout can never be set to 0, which Apache treats as
        // infinite.
        if(Timeout >= 1)
        {
            this.coTimeout = Timeout;
        }
    }
    public void setSoTimeout(int Timeout)
    {
        // Same rule as setConnectionTimeout: values below 1 are ignored, and the new value is used
        // from the next execute.
        if(Timeout >= 1)
        {
            this.soTimeout = Timeout;
        }
    }
    /**
     * Each call builds a new pooled, thread-safe manager with HTTP/1.1 and UTF-8 defaults. It uses
     * plain sockets for http on port 80 and the library's default SSL factory for https on 443.
     */
    public static ClientConnectionManager getManager()
    {
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                      
         
        HttpParams params = new BasicHttpParams();   
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
        HttpProtocolParams.setContentCharset(params, "UTF-8");  
                    
        SchemeRegistry registry = new SchemeRegistry();  
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));   
        registry.register(new Scheme("https", sf, 443));  
                
        return new ThreadSafeClientConnManager(params, registry); 
    }


    /**
     * onApnChanged and onApnRestored are called from onApnChanged or setApn on the caller's
     * thread, while onApnChangeTimeout runs on a Timer thread.
     */
    public interface OnApnSwitchListener
    {
        public abstract void onApnChanged(ApnInfo aApnInfo);                    // 设置APN成功
        public abstract void onApnChangeTimeout();                              // 设置APN超时(3 S)
        public abstract void onApnRestored(ApnInfo aApnInfo);                   // 恢复APN成功
        public abstract void onApnRestoreTimeout();                             // 恢复APN超时
    }

}
