package com.welsatra.toybox.drawablefactory;

import com.welsatra.toybox.drawablefactory.util.DefaultCreateDrawableExecutorService;

import java.util.concurrent.ExecutorService;

/**
 * A builder for {@link DrawableFactory}
 *
 */
public abstract class DrawableFactoryBuilder<T extends DrawableFactory> {
	// mem cache
	long mMaxMemory = -1;
	/**
	 * Share of the memory cache reserved for reuse bitmaps; 0 disables it, and only values in [0,
	 * 1] are accepted.
	 */
	float mReuseBitmapCacheRatio = 0.f;

	// threads
	int mMaxThread = -1;
	String mThreadPoolName = "DrawableFactory";
	boolean mTaskLastInFirstOut = false;
	boolean mNoMemoryCache = false;
	boolean mNeedRecycleBitmapOnRelease = false;

	// settings
	BitmapHolderMemCache mMemCache;
	ExecutorService mExecutor;
    DrawableFactory.BitmapHolderDrawableCreator mDrawableCreator;

	private final RequestBitmapWorker mBitmapWorker;
	private final RequestBitmapWrapperWorker mBitmapWrapperWorker;

	/**
	 * Creates a new builder with the given worker.
	 */
	public DrawableFactoryBuilder( final RequestBitmapWorker aBitmapWorker) {
		mBitmapWorker = aBitmapWorker;
		mBitmapWrapperWorker = null;
	}

	/**
	 * Creates a new builder with the given worker.
	 */
	public DrawableFactoryBuilder( final RequestBitmapWrapperWorker aBitmapWrapperWorker) {
		mBitmapWorker = null;
		mBitmapWrapperWorker = aBitmapWrapperWorker;
	}

	/**
	 * <br>
	 * <br>Do not use memory cache.
	 * <br> Default has a memory cache.
	 */
	public void setNoMemoryCache() {
		mNoMemoryCache = true;
	}

	/**
	 * <br>
	 * <br>Recycle bitmap on release. However, must not be used.
	 * <br>Please only use on ListView only purpose.
	 *
	 */
	public void setEnableToRecycleBitmapOnRelease( final boolean aEnable) {
		mNeedRecycleBitmapOnRelease = aEnable;
	}

    /**
     * Set a memory cache.
     *
     * @param aNewCache
     */
    public void setMemoryCache( final BitmapHolderMemCache aNewCache) {
        // Giving a cache cancels an earlier setNoMemoryCache; it conflicts with
        // setMaxMemoryCacheBytes, whichever was called first.
        mNoMemoryCache = false;
        if ( mMaxMemory != -1) {
            throw new IllegalArgumentException( "To set memory cache is wrong. Already be set max memory cache size.");
        }
        mMemCache = aNewCache;
    }

    /**
     * Set a threadpool
     *
     * @param aNewExecutor
     */
    public void setExecutorService( final ExecutorService aNewExecutor) {
        // Executor and max thread count are mutually exclusive; the check runs both ways.
        if( mMaxThread != -1) {
            throw new IllegalArgumentException( "To set executor is wrong. Already be set max thread count.");
        }
        mExecutor = aNewExecutor;
    }

	/**
	 * <br>
	 * <br>
	 * Set a creator drawable.<br>
	 * If you override a {@link BitmapHolderDrawable}, you must override 'createDrawable()' method.
	 *
	 * @param aNewCreator can be null
	 */
	public void setDrawableCreator( final DrawableFactory.BitmapHolderDrawableCreator aNewCreator) {
		mDrawableCreator = aNewCreator;
	}

	/**
	 * <br>
	 * <br>
	 * Set a memory cache size. You can use {@link DrawableFactory#getResonableCacheSize(float, float)} method.
	 * If you set a memory cache, then can not uses this method.
	 *
	 * @param aMaxSize bytes
	 */
	public void setMaxMemoryCacheBytes( final long aMaxSize) {
		if ( mMemCache != null) {
			throw new IllegalArgumentException( "To set max memory is wrong. Already be set memory cache.");
		}

		if ( aMaxSize <= 0) {
			throw new IllegalArgumentException( "Wrong memory cache size. If you do not want to use a memory cache then call builder.setNoMemoryCache().");
		}
		mMaxMemory = aMaxSize;
	}

	/**
	 * <br>
	 * <br>
	 * 메모리 캐쉬 사용한다면 해당 사용률 만큼 4Kb이하 이고 사용되지 않는 비트맵을 대상으로 하여
	 * 팩토리 종료시까지 LIFO타입으로 만들어서 유지해서 사용한다.
	 * <br>
	 * With Memory Cache, using a reuse bitmap cache. The "4K~" and "NOT USED" bitmaps will be kept.
	 * The data structure of this cache keeps LIFO. So, the bitmap are used from the latest to oldest.
	 *
	 * @param aRatio range=0.f~1.f Recommend = 0~0.6f. Default = 0.f
	 */
	public void setReuseBitmapCacheRatio( final float aRatio) {
		if ( mMemCache != null) {
			throw new IllegalArgumentException( "To set reuse bitmap cache ratio is wrong. Already be set memory cache.");
		}

		if ( aRatio < 0 || aRatio > 1.f) {
			throw new IllegalArgumentException( "Wrong reuse bitmap cache ratio. Just bound [0.f ~ 1.f].");
		}
		mReuseBitmapCacheRatio = aRatio;
	}

	/**
	 * <br>
	 * <br> Set max thread count. you can hold a thread count limit number when request threadpool.
	 * <br> If you set a threadpool, then can not uses this method.
	 *
	 * @param aMaxCount
	 */
	public void setMaxThreadCount( final int aMaxCount) {
		if ( mExecutor != null) {
			throw new IllegalArgumentException( "To set max thread count is wrong. Already be set executor.");
		}

		// No range check; the value goes straight to the default executor at build time.
		mMaxThread = aMaxCount;
	}

	/**
	 * <br>
	 * <br> set a threadpool name. you can specify a name of threadpool. so, helpful to debug!
	 * <br> If you set a threadpool, then can not uses this method.
	 * @param aPoolName Default = "DrawableFactory"
	 */
	public void setThreadPoolName( final String aPoolName) {
		// Ignored when an executor was supplied.
		mThreadPoolName = aPoolName;
	}

	/**
	 * <br>
	 * <br> set a threadpool policy. Default data structure is FIFO.
	 * <br> If you set a threadpool, then can not uses this method.
	 *
	 * @param aLastInFirstOut Last in first out. Default = false
	 */
	public void setTaskLastInFirstOut( final boolean aLastInFirstOut) {
		// Ignored when an executor was supplied.
		mTaskLastInFirstOut = aLastInFirstOut;
	}

	/**
	 * An exception may be thrown if the input parameter is incorrect according to its explanation.
	 *
	 * @return
	 */
	public T build() {
		// One of the two workers is always set by the constructors, so this check only fails when
		// null was passed in.
		if( mBitmapWorker == null && mBitmapWrapperWorker == null) {
			throw new IllegalArgumentException( "RequestBitmapRunnable must be not null.");
		}
		else {
			// A cache is built only when none was supplied and caching was not turned off; the
			// size defaults to 5 MB.
			if( mMemCache == null && !mNoMemoryCache) {
				if ( mMaxMemory == -1) mMaxMemory = 1024 * 1024 * 5; // 기본 5MByte
				mMemCache = new BitmapHolderMemCache( mMaxMemory, mReuseBitmapCacheRatio);
			}

			if( mExecutor == null) { 
				// Build fills in defaults on the builder's own fields, so a second build reuses
				// the same cache and executor.
				if ( mMaxThread == -1) mMaxThread = 4;
				mExecutor = new DefaultCreateDrawableExecutorService( mThreadPoolName, mMaxThread, mTaskLastInFirstOut);
			}
		}

		if ( mBitmapWorker != null) {
			return onBuild( mBitmapWorker);
		} else if ( mBitmapWrapperWorker != null) {
			return onBuild( mBitmapWrapperWorker);
		}

		throw new IllegalStateException( "Worker is null.");
	}


	abstract T onBuild( RequestBitmapWorker bitmapWorker);

	abstract T onBuild( RequestBitmapWrapperWorker bitmapWrapperWorker);
}
