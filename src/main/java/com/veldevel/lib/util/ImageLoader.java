/*
 * Process-wide singleton that holds shared state rather than loading logic: the camera output
 * file, a cache key, a two-thread pool, a pause flag, views waiting per key, robot positions and
 * an init flag. All fields are public and unsynchronized.
 */
package com.veldevel.lib.util;

import android.widget.ImageView;

import com.veldevel.net.RobotPositionBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器
 */
public class ImageLoader {


    /* 静态内部类单例 */
    private ImageLoader() {
    }


    private static class SingletonHolder {
        /**
         * Class initialization runs once, on the first getInstance call, so exactly one instance
         * exists without explicit locking.
         */
        public static final ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //拍照输出文件
    public File cacheDir;
    //缓存加载的key
    public String cacheKey;

    /**
     * At most two tasks run at once; further tasks wait in the pool's queue.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(2);// 线程池,只有两个


    public boolean paused = false;

    // 挂起图片Key
    public Map<Object, Set<ImageView>> pendingViews = new HashMap<>();

    /**
     * 机器人位置
     */
    public ArrayList<RobotPositionBean> robotPositions=new ArrayList<>();

    /**
     * 是否初始化
     */
    public boolean initialized = false;

}
