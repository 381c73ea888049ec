/*
 * Tracks posted notifications across a fixed pool of five ids, reusing ids when the pool is full,
 * and re-posts chosen notifications so they stay at the top. getNextNotifyId picks an id held
 * neither by a posted notification (the cache) nor by a reserved one (the pending map).
 * addPendingNotifyId reserves an id, notify posts it and moves it into the cache and to the end of
 * the recency queue, and removeNotify clears it from every structure. keepNotificationTop walks
 * the keep-top ids on a pool thread and re-posts cached ones through the handler. The two maps are
 * guarded by mNotifyLock, while the two SetQueues are used outside it.
 */
package com.cydelor.common.push.pushCore;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.push.util.CacheThreadPool;
import com.cydelor.common.push.util.SetQueue;

import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class NotifyHelper {
    private static final String TAG="NotifyHelper";
    /**
     * Only these five ids are handed out, so at most five notifications from this class are shown
     * at once and a sixth reuses an older id.
     */
    public final int[] NOTIFY_IDS = {22168, 22169, 22272, 22424, 22425};
    private ArrayMap<Integer, Notification> mCacheNotification = new ArrayMap<>();
    /**
     * Ids of posted notifications in posting order; notify moves an id to the end, so poll yields
     * the one posted longest ago.
     */
    private SetQueue<Integer> mNotifyIdQueue = new SetQueue<>();
    private SetQueue<Integer> mKeepTop = new SetQueue<>();
    private ArrayMap<Integer, Notification> mPendingQueue = new ArrayMap<>();
    private Integer mNextNotifyId = 0;

    private Handler mHandler = new Handler();

    final ReentrantLock mNotifyLock = new ReentrantLock();

    private static class SingleTon {
        private static NotifyHelper instance = new NotifyHelper();
    }

    public static NotifyHelper getInstance(){
        return SingleTon.instance;
    }

    /**
     * 生成通知id
     * 1. 当前通知 小于 通知id 数组时，依次存入固定id
     * 2. 当前通知 等于 通知id 数组长度时，弹出待发布的通知id进行发布
     */
    public  int getNextNotifyId(){
        // Trace: with 22168 and 22169 cached and 22272 free, the loop stops at i=2 and returns
        // 22272. Only when all five are taken does the last iteration poll the oldest posted id,
        // falling back to 22168 when that queue is empty.
        for(int i=0;i<NOTIFY_IDS.length;i++){
            if(!mCacheNotification.containsKey(NOTIFY_IDS[i]) && !mPendingQueue.containsKey(NOTIFY_IDS[i])){
                mNextNotifyId = NOTIFY_IDS[i];
                break;
            }else if(i == NOTIFY_IDS.length-1){//弹出等待发布的id队列
                if (!mNotifyIdQueue.isEmpty()) {
                    mNextNotifyId = mNotifyIdQueue.poll();
                    Log.e(TAG, "getNextNotifyId queue get current="+mNextNotifyId);
                } else {
                    mNextNotifyId = NOTIFY_IDS[0];
                }
            }
        }
        return mNextNotifyId;
    }

    /**
     * 发布通知
     */
    public void notify(int id, Notification notification, String actionType){
        NotificationManager notificationManager = PushManager.getNotificationManager();
        // Without an initialised PushManager nothing is posted and no bookkeeping changes.
        if(notificationManager!=null){
            notificationManager.notify(id,notification);
            try {
                mNotifyLock.lock();
                mCacheNotification.put(id,notification);
                mPendingQueue.remove(Integer.valueOf(id));
            } finally {
                mNotifyLock.unlock();
            }
            // Removing before offering keeps the id once and makes it the newest entry, which the
            // poll in getNextNotifyId relies on to reuse the oldest id.
            mNotifyIdQueue.remove(Integer.valueOf(id));
            mNotifyIdQueue.offer(id);
            Context context=PushManager.getContext();
            if(context!=null){
                // A non-empty action type selects the push_display_erp event; otherwise
                // push_display_firebase is recorded.
                if (!TextUtils.isEmpty(actionType)) {
                    EventCollector.onEvent(context,"push_display_erp");
                } else {
                    EventCollector.onEvent(context,"push_display_firebase");
                }
            }
        }
    }

    /**
     * 移除通知
     */
    public void removeNotify(int notifyId){
        try {
            mNotifyLock.lock();
            mCacheNotification.remove(Integer.valueOf(notifyId));
            mPendingQueue.remove(Integer.valueOf(notifyId));
        } finally {
            mNotifyLock.unlock();
        }
        mNotifyIdQueue.remove(Integer.valueOf(notifyId));
        mKeepTop.remove(Integer.valueOf(notifyId));//移除置顶ID
    }

    /**
     * 准备发布的notification放置到mPendingQueue
     */
    public void addPendingNotifyId(int notifyId, Notification notification){
        try {
            mNotifyLock.lock();
            // From here the id counts as taken in getNextNotifyId even before notify posts it; a
            // second call for the same id replaces the earlier notification.
            mPendingQueue.remove(Integer.valueOf(notifyId));
            mPendingQueue.put(notifyId,notification);
        } finally {
            mNotifyLock.unlock();
        }
    }

    /**
     * 添加需要置顶的通知id
     */
    public void addKeepTopId(int id){
        mKeepTop.remove(Integer.valueOf(id));
        mKeepTop.offer(id);
    }


    public void removeTopId(int id){
        mKeepTop.remove(Integer.valueOf(id));
    }

    /**
     * 置顶处理
     */
    public void keepNotificationTop() {
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = PushManager.getNotificationManager();
                if(notificationManager!=null){
                    // An id whose notification is no longer cached was removed or never posted, so
                    // it is dropped from the keep-top set through the iterator; the lock is held
                    // only for the map lookup.
                    Iterator<Integer> it = mKeepTop.iterator();
                    while (it.hasNext()){
                        Integer id = it.next();
                        boolean cached = false;
                        Notification notification = null;
                        if(id != null){
                            mNotifyLock.lock();
                            try {
                                cached = mCacheNotification.containsKey(id);
                                notification = mCacheNotification.get(id);
                            } finally {
                                mNotifyLock.unlock();
                            }
                        }
                        if(cached){
                            if(notification!=null){
                                reNotify(notificationManager,id,notification);
                            }
                        }else{
                            it.remove();
                        }
                    }
                }
            }
        });

    }

    /**
     * Re-posts a notification under the same id on the handler's thread. Cancelling first and
     * stamping the current time makes it a fresh entry, and clearing the sound and using a single
     * zero-delay vibrate pattern keeps the re-post quiet. These fields are changed on the cached
     * Notification object itself, so later re-posts carry them too.
     */
    private void reNotify(final NotificationManager manager, final Integer notifyId, final Notification notification){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(manager!=null && notification!=null){
                    manager.cancel(notifyId);
                    notification.defaults = 8;
                    notification.sound = null;
                    notification.vibrate=new long[]{0};
                    notification.when = System.currentTimeMillis();
                    manager.notify(notifyId,notification);
                }
            }
        });
    }
}
