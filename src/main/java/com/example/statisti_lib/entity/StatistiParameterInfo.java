/*
 * Keeps statistics parameters for the whole process in one lazily created singleton, and builds
 * per-event parameter objects with chained setters. Setup runs as
 * getInstance().userBuilder().set...().build(). The build step writes user id, environment, site
 * id and a new session id into the singleton, then registers a listener that reports page_enter
 * and page_leave for the top activity through StatistiUtils.onStats. Per-event data goes into
 * Parameter objects made by create(). String getters return "" rather than null.
 */
package com.example.statisti_lib.entity;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.example.statisti_lib.GetDeviceId;
import com.example.statisti_lib.StatistiUtils;

import java.util.Locale;

/**
 * 统计公共的参数
 */
public class StatistiParameterInfo {
    
    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a reference to a half-built instance.
     */
    private static volatile StatistiParameterInfo parameterInfo;
    
    //站点id
    private int site_id;
    
    //上次访问url
    private String referer;
    
    //当前访问url
    private String url;

    private int userId;
    
    private String sessionKey;
    
    private int stuId;
    
    //    保存到本地，统计进不同的ssid
    private long ssid;

    private String api_env;

    private String ep;
    private String en;

    private Context mContext;
    
    private StatistiParameterInfo() {
        
    }

    public static StatistiParameterInfo getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the first check from each creating an instance.
        if(parameterInfo == null) {
            synchronized (StatistiParameterInfo.class) {
                if (parameterInfo == null) {
                    parameterInfo = new StatistiParameterInfo();
                }
            }
        }
        return parameterInfo;
    }
    
    /**
     * After reset, the next getInstance makes a fresh instance with all fields at their defaults.
     * The session id survives, because getSsid reads it from SPUtils storage.
     */
    public static void reset() {
    	if (parameterInfo != null) {
    		parameterInfo = null;
		}
    }
    
    public long getSsid() {
        // Reads the stored value, not the ssid field, so the result survives reset and process
        // restarts.
        return SPUtils.getInstance().getLong("ssid");
    }

    public void setSsid(long time) {
       // Writes to SPUtils under the same "ssid" key that getSsid reads.
       SPUtils.getInstance().put("ssid", time);
       this.ssid = time;
    }

    public String getApi_env() {
        // Null is mapped to "" so callers can use the value without a null check.
        return api_env == null ? "" : api_env;
    }

    public void setApi_env(String api_env) {
        this.api_env = api_env;
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    private void setUserId(int id) {
        userId = id;
    }

    private void setSessionKey(String id) {
        sessionKey = id;
    }

    private void setStuId(int id){
        stuId = id;
    }

    public Context getContext() {
        return mContext;
    }

    public int getUserId() {
        return userId;
    }

    public String getSessionKey() {
        return sessionKey == null ? "" : sessionKey;
    }

    public int getStuId() {
        return stuId;
    }

    public int getSite_id() {
        return site_id;
    }

    private void setSite_id(int site_id) {
        this.site_id = site_id;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    public String getReferer() {
        return referer == null ? "" : referer;
    }

    private void setReferer(String referer) {
        this.referer = referer;
    }

    public String getEn() {
        return en == null ? "" : en;
    }

    private void setEn(String en) {
        this.en = en;
    }

    public String getEp() {
        return ep == null ? "" : ep;
    }

    private void setEp(String ep) {
        this.ep = ep;
    }
    
    
    /**
     * 使用内部类 UserBuilder 初始化单例的参数
     */
    private StatistiParameterInfo(final UserBuilder userBuilder) {
        // Every value goes to the singleton through getInstance(), not to the object being built.
        // Read these values through getInstance(), not from the object build() returns.
        StatistiParameterInfo.getInstance().setUserId(userBuilder.userId);
        StatistiParameterInfo.getInstance().setApi_env(userBuilder.api_env);
        // Each build starts a new session whose id is the current epoch time in milliseconds.
        StatistiParameterInfo.getInstance().setSsid(System.currentTimeMillis());
        StatistiParameterInfo.getInstance().setSite_id(userBuilder.stats_id);
        // Each call to build registers one more listener.
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                // getTopActivity can return null, and the null check then skips the event. The
                // reported page is the top activity's class name relative to the app package, not
                // the callback's activity argument.
                if (ActivityUtils.getTopActivity() != null) {
                    StatistiUtils.onStats(ActivityUtils.getTopActivity().getLocalClassName(), "page_enter");
                }
            }

            @Override
            public void onBackground(Activity activity) {
                if (ActivityUtils.getTopActivity() != null) {
                    StatistiUtils.onStats(ActivityUtils.getTopActivity().getLocalClassName(), "page_leave");
                }
            }
        });
    }
    
    /**
     * Each call returns a new, independent Parameter with all fields unset; it takes nothing from
     * the singleton.
     */
    public static Parameter create(){
        return new Parameter();
    }
    
    /**
     * Holds the fields of one statistics event. Setters return this so calls can be chained.
     * String getters turn null into "", and the site id defaults to 0.
     */
    public static class Parameter{
        private int stats_id;
        
        private String url;
        
        private String ref;

        //自定义事件 例如 页面加载 点击事件
        private String en;

        //自定义参数
        private String ep;

        //手机产品的uuid
        private String uuid;

        //有效会话的标识
        private String ssid;

        private String et;

        private String ex;
        private String ey;

        public String getEx() {
            return ex == null ? "" : ex;
        }

        public String getEy() {
            return ey == null ? "" : ey;
        }

        public int getSite_id() {
            return stats_id;
        }

        public String getUuid() {
            return uuid == null ? "" : uuid;
        }

        public String getSsid() {
            return ssid == null ? "" : ssid;
        }

        public String getUrl() {
            return url == null ? "" : url;
        }

        public String getRef() {
            return ref == null ? "" : ref;
        }

        public String getEn() {
            return en == null ? "" : en;
        }

        public String getEp() {
            return ep == null ? "" : ep;
        }

        private Parameter() {
        }

        public Parameter setSite_id(int stats_id) {
            this.stats_id = stats_id;
            return this;
        }

        public Parameter setUrl(String url) {
            this.url = url;
            return this;
        }

        public Parameter setRef(String ref) {
            this.ref = ref;
            return this;
        }

        public Parameter setEn(String en) {
            this.en = en;
            return this;
        }

        public Parameter setEp(String ep) {
            this.ep = ep;
            return this;
        }

        public Parameter setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Parameter setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Parameter setEx(String ex) {
            this.ex = ex;
            return this;
        }

        public Parameter setEy(String ey) {
            this.ey = ey;
            return this;
        }
    }
    
    /**
     * UserBuilder is a non-static inner class, so it needs an enclosing instance. Its private
     * constructor means callers get one only through userBuilder().
     */
    public class UserBuilder {
        private int userId;
        private int stats_id;
        private String api_env;

        private UserBuilder() {
            
        }
        public UserBuilder setUserId(int userId) {
            this.userId = userId;
            return this;
        }
        public UserBuilder setApi_env(String api_env) {
            this.api_env = api_env;
            return this;
        }

        public UserBuilder setStats_id(int stats_id) {
            this.stats_id = stats_id;
            return this;
        }

        public StatistiParameterInfo build() {
            // Values not set keep their defaults: 0 for the ids and null for api_env, which
            // getApi_env then returns as "".
            return new StatistiParameterInfo(this);
        }
    }
    
    public UserBuilder userBuilder() {
        return new UserBuilder();
    }

    /**
     * Passes the application context from Utils.getApp to GetDeviceId, so Utils must already hold
     * the application.
     */
    public static String getUniquePsuedoID() {
        return GetDeviceId.getDeviceId(Utils.getApp());
    }


    public static String getLang (){
        // getLanguage gives the lowercase language code of the configured locale, for example "zh"
        // for a Chinese locale, without the country part.
        Locale locale = Utils.getApp().getResources().getConfiguration().locale;
        return locale.getLanguage();
    }
    
}
