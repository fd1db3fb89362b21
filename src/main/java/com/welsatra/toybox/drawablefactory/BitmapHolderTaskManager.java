/*
 * Runs bitmap creation requests on a supplied executor, one task per BitmapHolder, and tracks them
 * in an insertion-ordered map guarded by the manager's lock. Each task may first measure the image
 * through the worker that was supplied and report the size to the factory. It then decodes the
 * bitmap and posts the result to the main thread, which removes the task from the map and calls
 * the factory's complete or fail callback. Pause and delay are fields shared by every task, while
 * cancellation sets a per-task flag that the task checks between stages.
 */
package com.welsatra.toybox.drawablefactory;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welsatra.toybox.drawablefactory.util.CustomLruCache;
import com.welsatra.toybox.drawablefactory.util.Size;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class BitmapHolderTaskManager {
	/**
	 * Running tasks read this before they measure or decode; while it is true they wait on their
	 * own thread object until resumeTasks or cancel notifies them.
	 */
	protected boolean mIsPauseTasks=false;
	/**
	 * Milliseconds that each task sleeps before measuring; zero or less means no sleep.
	 */
	protected long delayTasks=0;
    /**
     * Keyed by holder, so a second request for the same holder is ignored while its task is
     * pending; entries leave on cancelTask, cancelAllTasks, shutdown or when the main-thread
     * result callback runs.
     */
    protected LinkedHashMap<BitmapHolder,CreateBitmapHolderTask> mQueryedTaskList=new LinkedHashMap<BitmapHolder,CreateBitmapHolderTask>();
    protected final RequestBitmapWorker mBitmapWorker;
    protected final RequestBitmapWrapperWorker mBitmapWrapperWorker;
    protected final DrawableFactory mFactory;
    protected final Handler mHandler=new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor;
    /**
     * Each constructor sets one worker and leaves the other null; tasks test mBitmapWorker for
     * null to choose which worker to call.
     */
    BitmapHolderTaskManager(DrawableFactory factory,RequestBitmapWorker drawableWorker, ExecutorService executor){
    	mFactory=factory;
    	mBitmapWorker=drawableWorker;
    	mBitmapWrapperWorker=null;
    	mExecutor=executor;
    }
    BitmapHolderTaskManager(DrawableFactory factory,RequestBitmapWrapperWorker drawableWorker, ExecutorService executor){
    	mFactory=factory;
    	mBitmapWorker=null;
    	mBitmapWrapperWorker=drawableWorker;
    	mExecutor=executor;
    }
    /**
     * The future is attached and the entry stored under the manager lock, so a main-thread
     * callback that removes the entry waits until the put is done.
     */
    synchronized void excute(Context context, String key, Object requestObj, BitmapHolder holder, BitmapOptions options, boolean needRecycle) throws Exception{
		CreateBitmapHolderTask task=mQueryedTaskList.get(holder);
		if(task!=null) return;
		task=new CreateBitmapHolderTask(context,key,requestObj,holder,options,needRecycle);
		task.setFuture(mExecutor.submit(task));
		mQueryedTaskList.put(holder, task);
	}
	synchronized int getTaskCount(){
		return mQueryedTaskList.size();
	}
	/**
	 * Cancels without removing the holder from the memory cache, unlike cancelAllTasks and
	 * shutdown; returns false when no task is pending for the holder.
	 */
	synchronized boolean cancelTask(BitmapHolder emptyBitmapHolder){
		CreateBitmapHolderTask loadDrawableTask=mQueryedTaskList.remove(emptyBitmapHolder);
		if(loadDrawableTask==null) return false;
		loadDrawableTask.cancel(false);
		return true;
	}
	synchronized void cancelAllTasks(){
		for(Map.Entry<BitmapHolder,CreateBitmapHolderTask> list:mQueryedTaskList.entrySet()){
			list.getValue().cancel(true);
		}
		mQueryedTaskList.clear();
	}
	synchronized void pauseTasks(){
		mIsPauseTasks=true;
	}
	/**
	 * Notifies each pending task's thread so that a task waiting in call re-checks the pause flag.
	 */
	synchronized void resumeTasks(){
		mIsPauseTasks=false;
		for(CreateBitmapHolderTask task:mQueryedTaskList.values()){
			task.wakeup();
		}
	}
	synchronized void delayTasks(long delay){
		this.delayTasks=delay;
	}
	/**
	 * The executor is shut down without interrupting; tasks already running see their cancelled
	 * flag at their next check and return without delivering.
	 */
	synchronized void shutdown(){
		for(CreateBitmapHolderTask task:mQueryedTaskList.values()){
			task.cancel(true);
		}
		mQueryedTaskList.clear();
		mExecutor.shutdown();
	}
	boolean isShutdown(){
		return mExecutor.isShutdown();
	}
	ExecutorService getExecutorService(){
		return mExecutor;
	}
    
    /**
     * mCompleteOrCanceled is the single terminal flag, set either by cancel or by the main-thread
     * delivery under this task's lock, so whichever runs first wins and the other does nothing.
     */
    private class CreateBitmapHolderTask implements Callable<Void>{
        private Future<Void> mFuture;
    	protected BitmapHolder mEmptyBitmapHolder;
        private Thread mCurrThread;
        private Context mContext;
        private BitmapOptions mOptions;
        private Object mExtra;
        protected String mKey;
        protected boolean mCompleteOrCanceled=false;
        protected BitmapWrapper mResultBitmap;
        protected Exception mException;
        private boolean mNeedRecycle;
        /**
         * Without options a fresh default set is made, using RGB_565 below GINGERBREAD_MR1; the
         * recycle flag is written into the options in both cases, so options passed in by a caller
         * are modified.
         */
        public CreateBitmapHolderTask(Context context,String key, Object requestObj, BitmapHolder holder, BitmapOptions options, boolean needRecycle){
        	mContext=context;
        	mKey=key;
            mExtra=requestObj;
            mEmptyBitmapHolder=holder;
            mNeedRecycle=needRecycle;
            if(options==null){
            	mOptions=new BitmapOptions();
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD_MR1){
                	mOptions.inPreferredConfig=BitmapConfig.RGB_565;
                }
            }else mOptions=options;
            mOptions.mNeedRecycleOnRelease=needRecycle;
        }
        public synchronized void setFuture(Future<Void> future) {
        	mFuture=future;
        }
		/**
		 * Only the first call has effect. It stops the worker, cancels the future without
		 * interrupting, recycles an owned result, asks the decoder to stop, and wakes a paused
		 * thread so it sees the flag; with removeFromCache the holder is also dropped from the
		 * memory cache without the eviction callback.
		 */
		public synchronized void cancel(boolean removeFromCache){
        	if(mCompleteOrCanceled) return;
        	mCompleteOrCanceled=true;
        	if(mBitmapWorker!=null) mBitmapWorker.cancel(mContext,mKey,mExtra);
        	else mBitmapWrapperWorker.cancel(mContext,mKey,mExtra);
        	if(mFuture!=null) mFuture.cancel(false);
        	cleanResultBitmap();
        	mOptions.requestCancelDecode();
        	wakeup();
        	if(removeFromCache){
        		CustomLruCache memoryCache=mFactory.getMemoryCache();
        		if(memoryCache!=null) memoryCache.removeByValueWithoutEvictCallback(mEmptyBitmapHolder);
        	}
        }
		@Override
		public Void call() throws Exception {
			// Recorded so that wakeup can notify this thread while it is paused.
			mCurrThread=Thread.currentThread();
           	// This guard covers the whole try/catch, so a task that already holds a result goes
           	// straight to delivery.
           	if(mResultBitmap==null)
        	try{
        		// Waits on its own Thread object, the same monitor that wakeup notifies; the loop
        		// re-checks because the notify may come from either cancel or resume.
        		synchronized(mCurrThread){
        			while(mIsPauseTasks && !mCompleteOrCanceled)
        				mCurrThread.wait();
        		}
        		if(delayTasks>0) Thread.sleep(delayTasks);
            	Size bs=null;
            	// Measuring happens only when the factory has a memory cache; inJustDecodeBounds
            	// asks the worker for dimensions without decoding pixels.
            	if(mFactory.getMemoryCache()!=null){
                	mOptions.inJustDecodeBounds=true;
                	if(mCompleteOrCanceled){
                		cleanResultBitmap();
                		return null;
                	}
                	if(mBitmapWorker!=null){
                		// The converted Android options are the object cached inside mOptions, so
                		// sync copies the width, height, mime type and sample size back after the
                		// call.
                		bs=mBitmapWorker.getBitmapSize(mContext, mKey, mExtra, BitmapOptions.convertToAndroidOptions(mOptions));
                		mOptions.sync();
                	}else bs=mBitmapWrapperWorker.getBitmapSize(mContext, mKey, mExtra, mOptions);
            	}else bs=null;
                if(bs!=null){//将更新缓存为实际图大小
               		// If the factory rejects the size and the thread was interrupted, the task
               		// ends without decoding or delivering; Thread.interrupted also clears the
               		// interrupt flag.
               		if(!mFactory.updateBitmapSize(mKey, mEmptyBitmapHolder, bs.width, bs.height)){
                		if(Thread.interrupted()) return null;
            		}
            	}   	
                if(mCompleteOrCanceled){
            		cleanResultBitmap();
            		return null;
            	}
               	mOptions.inJustDecodeBounds=false;
               	if(mBitmapWorker!=null){
           			mResultBitmap=BitmapWrapper.wrap(mBitmapWorker.getBitmap(mContext, mKey, mExtra, BitmapOptions.convertToAndroidOptions(mOptions), null));
               	}else mResultBitmap=mBitmapWrapperWorker.getBitmap(mContext, mKey, mExtra, mOptions);
           		// A null bitmap becomes an exception so that the failure path reports it.
           		if(mResultBitmap==null) throw new Exception("Returned bitmap is null. KEY: "+mKey);
        	}catch(Exception e){
        		// Any failure, including an InterruptedException from wait or sleep, is kept and
        		// delivered later through failCreateBitmap, unless the task was cancelled first.
        		mException=e;
        	}
        	if(mCompleteOrCanceled){
        		cleanResultBitmap();
        		return null;
        	}
        	// Delivery runs on the main looper, and the flag is re-checked there under the task
        	// lock because cancel may run after the worker thread's check.
        	mHandler.post(new Runnable(){
				@Override
				public void run() {
                	synchronized (CreateBitmapHolderTask.this) {
	            		if(mCompleteOrCanceled){
	                		cleanResultBitmap();
	                		return;
	                	}
                		mCompleteOrCanceled=true;
                	}
                	// Removal happens on the main thread under the manager lock, like the
                	// other list changes.
                	synchronized (BitmapHolderTaskManager.this) {
                		mQueryedTaskList.remove(mEmptyBitmapHolder);
                	}
                	if(mResultBitmap!=null)
                		mFactory.completeCreateBitmap(mKey, mEmptyBitmapHolder, mResultBitmap);
                	else if(mException!=null){
	            		mFactory.failCreateBitmap(mEmptyBitmapHolder, mException); 
	            	}
                	// Dropped after handing off, so the task keeps no reference to the delivered
                	// bitmap.
                	mResultBitmap=null;
				}
        	});
           	return null;
		}
		public void wakeup() {
			// Does nothing until call has recorded its thread.
			Thread t=mCurrThread;
			if(t!=null){
				synchronized (t) {
					t.notify();
				}
			}
		}
		void cleanResultBitmap(){
    		// Recycles only when the request allowed recycling, and never a bitmap that is already
    		// recycled.
    		if(mNeedRecycle&&mResultBitmap!=null && !mResultBitmap.isRecycled()) mResultBitmap.recycle();
    	}
    }
}
