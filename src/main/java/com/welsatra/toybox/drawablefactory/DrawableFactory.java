package com.welsatra.toybox.drawablefactory;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welsatra.toybox.drawablefactory.util.CustomLruCache;
import com.welsatra.toybox.drawablefactory.util.Matchable;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Create asynchronously a bitmap drawable {@link BitmapHolderDrawable} for a data source, execute runnable for worker, and
 * registers an observer service to be notified as the result of the operation. If the operation is a success,
 * the associated payload for a data source is routed to the observer. Otherwise, if there is an exception, the observer
 * will be notified of the failure.
 *
 */
public class DrawableFactory {
	/**
	 * Null when the builder was told not to use a memory cache; every method that touches the
	 * cache checks for null first and falls back to the uncached path.
	 */
	private final BitmapHolderMemCache mMemCache;
	boolean mNeedRecycleOnRelease;

    final BitmapHolderTaskManager mTaskManager;

    final BitmapHolderObserverManager mObserverManager;

	final BitmapHolderDrawableCreator mDrawableCreator;

	/**
	 * Matches holders that at most one reference still holds, which is taken to mean the cache
	 * alone keeps them alive; used by clearNotUsedMemoryCache.
	 */
	public static class NotUsedHolderMatchable implements Matchable<String, BitmapHolder> {
		@Override public boolean match( final String key, final BitmapHolder value) {
			return value.getReferenceCount() <= 1;
		}
	}

	/**
	 * Default creator used when none is given; override it when a subclass of BitmapHolderDrawable
	 * must be produced. Key, extra and context beyond its resources are ignored here.
	 */
	public static class BitmapHolderDrawableCreator {

		public BitmapHolderDrawable createDrawable( final Context context, final String key, final Object extra, final BitmapHolder holder, final BitmapStatusListener listener) {
			return new BitmapHolderDrawable( context.getResources(), holder, listener);
		}
	}

	public static class Builder extends DrawableFactoryBuilder<DrawableFactory> {

		public Builder( final Context context, final RequestBitmapWorker worker) {
			super( worker);
		}

		public Builder( final Context context, final RequestBitmapWrapperWorker worker) {
			super( worker);
		}

		@Override
		DrawableFactory onBuild( final RequestBitmapWorker bitmapWorker) {
			return new DrawableFactory( bitmapWorker, mNeedRecycleBitmapOnRelease, mMemCache, mExecutor, mDrawableCreator);
		}

		@Override
		DrawableFactory onBuild( final RequestBitmapWrapperWorker bitmapWrapperWorker) {
			return new DrawableFactory( bitmapWrapperWorker, mNeedRecycleBitmapOnRelease, mMemCache, mExecutor, mDrawableCreator);
		}
	}
	
	/**
	 * 추정되는 캐쉬 사이즈를 계산합니다. 
	 * @param availableMemoryRatio 가용 가능한 메모리의 비율
	 * @param maxMemoryRatio 최대 메모리의 비율
	 * @return
	 */
	public static long getResonableCacheSize( final float availableMemoryRatio, final float maxMemoryRatio) {
		Runtime aRuntime = Runtime.getRuntime();
		long totalMemory = aRuntime.totalMemory();
		long freeMemory = aRuntime.freeMemory();
		long maxMemory = aRuntime.maxMemory();
		
		// Ceiling as a share of the heap limit, e.g. maxMemory 256 MB with ratio 0.25 gives 64 MB.
		long maxCacheSize = (long) (maxMemory * maxMemoryRatio);
		// Heap still obtainable is maxMemory minus the used part of the current heap, e.g. 256 -
		// (100 - 20) = 176 MB; with ratio 0.5 that gives 88 MB. The smaller of this and the
		// ceiling is returned, so 64 MB here.
		long availableCacheSize = (long) ((maxMemory - (totalMemory - freeMemory)) * availableMemoryRatio);
		return availableCacheSize > maxCacheSize ? maxCacheSize : availableCacheSize; 
	}
	
	/**
	 * 동일 비트맵을 사용하는 드로워블인지 확인한다.
	 * @param aDrawable
	 * @param aOtherDrawable
	 * @return
	 */
	public static boolean hasSameBitmap( final BitmapHolderDrawable aDrawable, final BitmapHolderDrawable aOtherDrawable) {
		// Compares holder identity, not bitmap content, so two drawables for equal images loaded
		// separately are not the same.
		return aDrawable.getBitmapHolder() == aOtherDrawable.getBitmapHolder();
	}
	
	public static String getKeyFromDrawable( final BitmapHolderDrawable aDrawable) {
		return aDrawable != null ? aDrawable.getKey() : null;
	}

	/**
	 * Create a Drawable. 
	 * This creates a {@link BitmapHolderDrawable} drawable; if there is no cache, then the original
	 * source is read, otherwise the cache is used.
	 * @param context
	 * @param key
	 * @return 완료 시 콜백을 받을 수 있는 {@link BitmapHolderDrawable}객체.  
	 */
	public BitmapHolderDrawable create( final Context context, final String key) {
		return getBitmapDrawable( context, null, key, null, null, null);
	}
	
	/**
	 * Create a Drawable.
	 * 
	 * @param context
	 * @param key
	 * @param listener
	 * @return
	 */
	public BitmapHolderDrawable create( final Context context, final String key, final BitmapStatusListener listener) {
		return getBitmapDrawable( context, null, key, null, null, listener);
	}

	/**
	 * Create a Drawable. Checked Android Options.
	 * 
	 * @param context
	 * @param key
	 * @param listener
	 * @param options android 호환옵션(스케일링 인자와 선호하는 타입등 이외에 사용되지 않음).
	 * @return
	 */
	public BitmapHolderDrawable create(final Context context, final String key, final BitmapFactory.Options options, final BitmapStatusListener listener) {
		return getBitmapDrawable( context, null, key, null, BitmapOptions.convertFromAndroidOptions( options), listener);
	}

	/**
     * Create a Drawable. There is 'extra' parameter.
     *
	 * @param context
	 * @param key
	 * @param extra
	 * @return
	 */
	public BitmapHolderDrawable createWithExtra( final Context context, final String key, final Object extra) {
		return getBitmapDrawable( context, null, key, extra, null, null);
	}

    /**
     * Create a Drawable. There is 'extra' and 'listener' parameter.
     *
     * @param context
     * @param key
     * @param extra
     * @param listener
     * @return
     */
	public BitmapHolderDrawable createWithExtra( final Context context, final String key, final Object extra, final BitmapStatusListener listener) {
		return getBitmapDrawable( context, null, key, extra, null, listener);
	}

	/**
	 * Create a Drawable. There is 'extra', 'options' and 'listener' parameter.
	 * Checked Android Options.
	 * 
	 * @param context
	 * @param key
	 * @param extra
	 * @param options
	 * @param listener
	 * @return
	 */
	public BitmapHolderDrawable createWithExtra( final Context context, final String key, final Object extra, final BitmapFactory.Options options, final BitmapStatusListener listener) {
		return getBitmapDrawable( context, null, key, extra, BitmapOptions.convertFromAndroidOptions( options), listener);
	}

	/**
	 * 성능 최적화를 위해서 ListView나 GridView에서 호출되도록 구조화 되어 있다.<br>
	 * 성공한 경우에 한해서 이미지뷰 입장에서 인지 불가능한 이벤트를 받을 수 있다. ( 라이브러리 내부에서 사용 )<br>
	 * 
	 * @param imageView
	 * @param key
	 * @param extra
	 * @param options
	 * @param listener
	 * @return
	 */
	public BitmapHolderDrawable createAndSetWithExtra( final ImageView imageView, final String key, final Object extra, final BitmapFactory.Options options, final BitmapStatusListener listener) {
		return getBitmapDrawable( imageView.getContext(), imageView, key, extra, BitmapOptions.convertFromAndroidOptions( options), listener);
	}
	
	/**
	 * 비트맵 데이터가 이미 메모리 캐쉬에 있는 경우에만 생성. (ListView등에서 데이터 유효한 경우에 시트릭션을 해소하기 위함)
	 * 
	 * 유의 사항은 반드시 해제는 NotUsedHolderMatchable의 조건과 사용 여부를 봐서 해야한다. 
	 * (바로 해제시키기 보다 현재 캐쉬수를 체크해서 유지해야 재사용에 용이함. LRU정책에 부합하기 위함임)
	 * 
	 * @param context
	 * @param key
	 * @param extra
	 * @return
	 */
	public synchronized BitmapHolderDrawable createIfExistBitmap( final Context context, final String key, final Object extra) {
		if( mMemCache == null) 
			return null;
		return mMemCache.createDrawableIfExist( this, context, key, extra);
	}
	
	/**
	 * 전체 캐쉬를 클리어한다.
	 */
	public void clearAllMemoryCache() {
		if( mMemCache != null)
			mMemCache.evictAll();
	}

    /**
     * 캐쉬의 조건을 파단이 필요할 경우 사용
     *
     * @param aMachableCondition
     */
    public void clearMatchedAllMemoryCache( final Matchable<String, BitmapHolder> aMachableCondition) {
    	final CustomLruCache cache = mMemCache;
        if( cache != null) {
            cache.removeMatchedAll( aMachableCondition);
        }
    }

    /**
	 *
	 * Note: 반드시 'IfNotUsed' API를 사용하자!!
	 * 캐쉬에서 사용 안되고 있는 모든 비트맵을 해제한다.
	 */
    public void clearNotUsedMemoryCache() {
        // Removes only holders with reference count at most one; drawables still in use keep their
        // bitmaps.
        clearMatchedAllMemoryCache( new NotUsedHolderMatchable());
    }

	/**
	 * 임의의 비트맵을 캐쉬에 넣는다. <br>
	 * <br>
	 * 비트맵 키는 중복이 될 수 없고 있으면 이전 것은 교체된다.<br>
	 * 이전 교체되는 비트맵은 외부에 의해서 생성되었다고 판단하고 라이브러리 내부에서 참조만 끊는다.
	 * 
	 * @param aKey
	 * @param holder
	 */
	public void putToCache( final String aKey, final BitmapHolder holder) {
		// A holder may belong to one factory only; a holder with no factory is adopted by this
		// one.
		final DrawableFactory factory = holder.getFactory();
		if( factory != null && factory != this) {
			throw new IllegalStateException( "BitmapHolder has already related with other DrawableFactory.");
		}
		
		// 연결한다.
		holder.setFactory( this);
		
		// Assumes a memory cache exists; with no cache configured this throws a
		// NullPointerException.
		final BitmapHolderMemCache cache = getMemoryCache();

		// Put only memory cache.
		BitmapHolder oldHolder = cache.removeWithoutEvictCallback( aKey);

		if( oldHolder != null) {
			// The replaced holder may be handed out again by its creator, so its bitmap must not
			// be recycled when the library lets go of it.
			oldHolder.setEnableRecycleOnRelease( false); // 또 다시 할당받았으니 재사용 가능성이 있음 ( 재사용시 잘못된 외부 해제 파기 )
			oldHolder.forceRelease();
		}

		// The old entry is removed without the evict callback first, so observers of the replaced
		// holder get no removal event from the cache itself.
		cache.put( aKey, holder);
	}

	/**
	 * 캐쉬에 존재하는지 확인
	 * 
	 * @param aDrawable
	 * @return
	 */
	public boolean isExistInCache( final BitmapHolderDrawable aDrawable) {
		if( mMemCache == null)
			return false;
		final String keyString = aDrawable.getKey();
		if( keyString == null) return false;
		return mMemCache.isExist( keyString);
	}

	/**
	 * 캐쉬에 살아있게 퍼블릭하게 엑세스하여 ( 최근에 사용된 아이템으로 위치 변경 ) 가져온다.
	 * 즉 다른 말로 사용될 아이템으로 인지하게 캐쉬에 엑세스한다.
	 *
	 * @param aDrawable
	 */
	public boolean touchCache( final BitmapHolderDrawable aDrawable) {
		// Lookup through get marks the entry as most recently used, which is the point of this
		// call; the result only reports whether it was present.
		final String keyString = aDrawable.getKey();
		if( keyString == null) return false;
		if( mMemCache == null) return false;
		return mMemCache.get( keyString) != null;
	}

	/**
	 * 해당 드로워블의 리소스를 사용하지 않도록 설정하고 아직 사용하지 않으면 캐쉬에서 제거한다.
	 * 또한 리소스 업에 대한 요청도 중단한다.
	 * 
	 * 혹은 이미 업에 실패한 경우 리소스 해제와 캐쉬에 추가하지 않은 경우 쓰레드의 리소스를 제거 (큐 제거가 안되서 리소스점유중)
	 * 
	 * @param drawable
	 */
	public void recycleMemoryIfNotUsed( final BitmapHolderDrawable drawable) {
		if( drawable == null) 
			return;

		// Released even without a cache, since the drawable may still hold a reference created by
		// this factory.
		drawable.release();
		// 캐쉬 사용하지 않지만 this를 통해서 생성 했을 수도 있으므로 일단 릴리즈 해준다.
		
		if( mMemCache == null)
			return;

		final BitmapHolder holder = drawable.getBitmapHolder();
		// Removes the entry only if this holder is the one cached under the key and nothing else
		// uses it, keeping shared bitmaps alive.
		mMemCache.removeIfHolderIsAlone( getKeyFromDrawable( drawable), holder);
	}

	/**
	 * 해당 드로워블의 리소스를 사용하지 않을 경우 강제로 캐쉬에서 제거한다.
	 * 또한 리소스 업에 대한 요청도 중단한다.
     * 
     * @param drawable
     */
	public void recycleMemoryIfNotCreatedAndUsed( final BitmapHolderDrawable drawable) {
		if( drawable == null) 
			return;

		drawable.release();
		// 캐쉬 사용하지 않지만 this를 통해서 생성 했을 수도 있으므로 일단 릴리즈 해준다.

		final BitmapHolder holder = drawable.getBitmapHolder();
		// Holder is locked by getBitmapWithLock; the unlock at the end must run on every path,
		// including the early return.
		if ( holder.getBitmapWithLock() == null) {
			// 실패했거나 혹은 아직 업에 실패했서 캐쉬에 들어가지 않았음. 잠깐 사용되고 해제 예정인 메모리에
			// 대해서 캐쉬를 뒤져볼 필요 없다.
			// 그리고 언제나 맨 뒤에 있으면 제일 먼저 쫓겨날 수 있게 위치를 유지한다.
			if ( mMemCache == null) { holder.unlock(); return; }
			mMemCache.removeIfHolderIsAlone( getKeyFromDrawable( drawable), holder);
		}
		holder.unlock();
    }

    /**
     * 강제로 해제 시킨다. 현재 쓰고있는 아이템도 메모리를 풀어버린다. 많이 조심해야 함.
     * 
     * @param drawable
     */
	public void recycleMemoryForce( final BitmapHolderDrawable drawable) {
		if( drawable == null) 
			return;

		// An already released holder is skipped so remove does not run a second release.
		if( mMemCache == null || drawable.getBitmapHolder().isReleased())
			return;

		final String keyString = drawable.getKey();
		if( keyString != null)
			mMemCache.remove( keyString);
    }

	/**
	 * 강제로 해제 시킨다. 현재 쓰고있는 아이템도 메모리를 풀어버린다. 많이 조심해야 함.
	 * 
	 * @param aKey
	 */
	public void recycleMemoryForce( final String aKey) {
		if( mMemCache == null || aKey == null)
			return;
		mMemCache.remove( aKey);
	}

	/**
	 * 해당 드로어블을 팩토리와 떼는 작업을 하여 드로어블은 독립적으로 강제 사용된다.
	 * 
	 * 메모리 캐쉬에서 분리한다.
	 *
	 * @param drawable
	 */
	public void detatchFromFactory( final BitmapHolderDrawable drawable) {
		final String keyString = drawable.getKey();

		// 참조만 제거한다.
		if( mMemCache != null && keyString != null)
			mMemCache.removeWithoutEvictCallback( keyString);
	}
	
	/**
	 * 새로운 테스크 생성 작업 일시 정지
	 */
	public void pauseCreateTasks() {
		mTaskManager.pauseTasks();
	}

	/**
	 * 테스크 풀가동
	 */
	public void resumeCreateTasks() {
		mTaskManager.resumeTasks();
	}
	
	/**
	 * 테스크에 대한 딜레이 시간을 추가한다. 딜레이동안은 어떠한 태스트러닝도 중단된다.
	 * 
	 * 빠른 스크롤링을 하는 경우 방지하기 위해서 딜레이를 넣을 수 있는데.
	 * 딜레이를 걸기 위해서는 Runnable() 테스트가 thread.sleep()를 걸어야만 한다.
	 * 
	 * ListView나 GridView의 onIdle, onScroll에서 호출해준다.
	 * 
	 * onScroll 중에는 delayTasks(1000);
	 * onIdle 되었을 때에는 resumeCreateTasks();
	 * 
	 * @param delay
	 */
	public void delayCreateTasks(long delay) {
		mTaskManager.delayTasks(delay);
	}
	
	/**
	 * 테스크 생성 취소
	 */
	public void cancelAllCreationTasks() {
		mTaskManager.cancelAllTasks();
	}

	/**
	 * 메모리 캐쉬 사용량을 알아낸다.
	 * @return
	 */
	public long getUsedMemoryCacheSize() {
		// Sum of mMemCache.size(), whose unit is defined by the cache; narrowed to int before
		// widening to long.
		int size = 0;
		if( mMemCache != null)
			size += mMemCache.size();
		return size;
	}

	/**
	 * 구동되고 있는 테스크의 수를 리턴.
	 * 
	 * @return
	 */
	public int getTaskCount() {
		return mTaskManager.getTaskCount();
	}
	
	/**
	 * 스레드풀 반환
	 * 
	 * @return
	 */
	public ExecutorService getExecutorService() { 
		return mTaskManager.getExecutorService();
	}

    final public ArrayList<String> getKeysSnapshot() {
        final BitmapHolderMemCache cache = mMemCache;
        return cache != null ? cache.getKeysSnapshot() : new ArrayList<String>();
    }
	
	/**
	 * 스레드풀 정지
	 */
	public void shutdown() {
		mTaskManager.shutdown();
	}
	
	/**
	 * 쓰레드풀 종료여부 확인
	 * 
	 * @return
	 */
	public boolean isShutdown() {
		return mTaskManager.isShutdown();
	}
	
	public void setEntireListener( final BitmapStatusListener aListener) {
		mObserverManager.setEntireListener( aListener);
	}

	/**
	 * 해제시 자동으로 비트맵을 해제할 것인가?<br>
	 * (권장하지 않는다. createBitmap을 사용하는 곳에서 해제를 담당해야 한다.)
	 *
	 * @param aEnable
	 */
	public void setEnableRecycleOnRelease( final boolean aEnable) {
		mNeedRecycleOnRelease = aEnable;
	}

	/**
	 * Release 발생처리 시 비트맵을 해제하는지 여부 값 얻음
	 *
	 * @return
	 */
	public boolean getEnableRecycleOnRelease() {
		return mNeedRecycleOnRelease;
	}	
	
	protected DrawableFactory( final RequestBitmapWorker aBitmapWorker, 
								final boolean aNeedRecycleOnRelease,
								final BitmapHolderMemCache aCache, 
								final ExecutorService mExecutor, 
								final BitmapHolderDrawableCreator aCreator) {
		this.mMemCache = aCache;
		this.mNeedRecycleOnRelease = aNeedRecycleOnRelease;

		mTaskManager = new BitmapHolderTaskManager( this, aBitmapWorker, mExecutor);
        mObserverManager = new BitmapHolderObserverManager( this);
        if( aCreator == null) { 
        	mDrawableCreator = new BitmapHolderDrawableCreator();
        } else {
        	mDrawableCreator = aCreator;
        }
	}

	protected DrawableFactory( final RequestBitmapWrapperWorker aBitmapWrapperWorker,
									final boolean aNeedRecycleOnRelease,
									final BitmapHolderMemCache aCache, 
									final ExecutorService mExecutor, final BitmapHolderDrawableCreator aCreator) {
		this.mMemCache = aCache;
		this.mNeedRecycleOnRelease = aNeedRecycleOnRelease;

		mTaskManager = new BitmapHolderTaskManager( this, aBitmapWrapperWorker, mExecutor);
        mObserverManager = new BitmapHolderObserverManager( this);
        if( aCreator == null) { 
        	mDrawableCreator = new BitmapHolderDrawableCreator();
        } else {
        	mDrawableCreator = aCreator;
        }
	}

	BitmapHolderMemCache getMemoryCache() {
		return mMemCache;
	}

	private synchronized BitmapHolderDrawable getBitmapDrawable( final Context context, final ImageView imageView, final String key, final Object extra, 
																final BitmapOptions options, final BitmapStatusListener listener) {
		BitmapHolderDrawable drawable = null;

		try {
			if( mMemCache == null) {
				// Uncached path: a fresh holder per request, so nothing is shared between
				// drawables with the same key.
				final BitmapHolder holder = new BitmapHolder( this, mNeedRecycleOnRelease);
				drawable = mDrawableCreator.createDrawable( context, key, extra, holder, listener);
				drawable.setKey( key);

				if( imageView != null)
				{
					// Drawable is set on the view before observers are notified, so callbacks find
					// it already attached.
					imageView.setImageDrawable( drawable);
					drawable.setCallbackForLowVersion( imageView);
				}
				
				// Takes the holder lock; it is released at the unlock below on the normal path.
				final BitmapWrapper bitmapWrapper = holder.getBitmapWithLock();
				// No bitmap yet, or only a temporary one, means a load is pending and observers
				// must first get the prepare event.
				if( bitmapWrapper == null || bitmapWrapper.isTemporary()) {
					// 캐쉬를 사용할 때와 달리 읽기 전에 반드시 리스너가 콜투백되어야 하기 때문에 좀 느려진다.
                    // 그리고 캐쉬를 이용하는 것이 성능을 좀 더 높일 수 있다.
					mObserverManager.addAndNotifyPrepare( this, holder, drawable);
				}
				else {
                    // 이 경우는 더 이상 참조하지 않는 경우 없음
				    //	(이미 생성된 이미지가 참조되었다거나 미리 세팅된 테스트 이미지를 사용할 경우)
                    //
                    // 아직 사용하고 있지 않는 이미지가 곧 해제 될까봐 외부 리스너 핸들링이 끝날 때까지 락을 건다.

                    mObserverManager.notifyCompleteFromMemoryCache( this, drawable, listener);
				}

				holder.unlock(); // 여기서 해제되었다면 절대 릴리즈 되지 않음.

                final BitmapHolder holderRef = holder;
				// Task is queued after the unlock so the worker can take the lock itself.
				mTaskManager.excute( context, key, extra, holderRef, options, mNeedRecycleOnRelease);

			} else {
				// Cached path: the cache decides whether to reuse an existing holder or start a
				// load.
				drawable = mMemCache.createDrawable( context, imageView, this, key, extra, options, listener);
			}
		} catch( Exception e) {
            // On any failure the view still receives whatever drawable was built, possibly null,
            // so it does not keep showing an older image.
            if( imageView != null) {
                imageView.setImageDrawable( drawable);

				if( drawable != null)
                	drawable.setCallbackForLowVersion( imageView);
            }

            if(listener != null) {
                listener.onFailCreate( this, drawable, e);
            }
        }

		return drawable;
	}

	boolean updateBitmapSize( final String aKey, final BitmapHolder aHolder, final int aAddWidth, final int aAddHeight) {
		if( mMemCache != null)
			return mMemCache.updateSize( aKey, aHolder, aAddWidth, aAddHeight);
		// Without a cache there is no size budget to exceed, so the update always succeeds.
		return true;
	}

	/**
	 * <br><br>
	 * webp 포맷으로 읽어들이는 경우 메모리캐쉬 사이즈 업데이트로 풀 수 있음.<br>캐쉬에 넣지 않더라도.
	 * 
	 * @param key
	 * @param holder
	 * @param createdBitmap
	 */
	void completeCreateBitmap( final String key, final BitmapHolder holder, final BitmapWrapper createdBitmap) {

		if( mMemCache != null) {
			// 비트맵이 실제로 캐쉬에 들어간다.
			if ( !mMemCache.updateSize( key, holder, createdBitmap)) {
				if ( !holder.isEvicted() )
					mObserverManager.notifyCancelAndClearObserver( this, holder);
				else
					mObserverManager.notifyEntryRemovedAndClearObserver( this, holder);
				return;
			}
		}
		else {
			// Bitmap is recycled here only when release recycling is enabled, since otherwise the
			// caller owns it.
			if ( !holder.setBitmap( createdBitmap)) {
				if ( holder.isNeedRecycleOnRelease() && createdBitmap != null) {
					createdBitmap.recycle();
                }

                if ( !holder.isEvicted()) { // WebP포맷의 경우 외에는 발생되지 않는다.
                    mObserverManager.notifyCancelAndClearObserver( this, holder);
                } else {
                    mObserverManager.notifyEntryRemovedAndClearObserver( this, holder);
                }
				return;
			}
		}

        // Reached only when the bitmap was stored; every failure branch above returns first.
        mObserverManager.notifyCompleteAndClearObserver( this, holder);
	}
	
	void failCreateBitmap( final BitmapHolder holder, final Exception e) {
		// 들어갈 수도 있으므로 혹시 모르니 테스트하고 삭제한다.
		if ( mMemCache != null)
			mMemCache.removeByValueWithoutEvictCallback( holder);
		mObserverManager.notifyFailAndClearObserver( this, holder, e);
	}

	void cancelCreateBitmap( final BitmapHolder aHolder, final boolean aIsRemovedByLru) {
		// False means the task was already running, so it cannot be dequeued; its result is
		// awaited and observers are told the entry is removed.
		if ( !mTaskManager.cancelTask( aHolder)) {
			// 이미 실행 중이다. 어쨌든 결과만 받기 위해서 리스너 초기화한다.
			mObserverManager.notifyEntryRemovedAndClearObserver( this, aHolder);
			return;
		}
		
		// 테스크 큐에 이 작업은 존재해야 하지만 아직 대기 중이다. 캔슬 처리한다.
        if ( aIsRemovedByLru) {
			// LRU에서 유지 조건에 따른 메모리 해제로 인해서 제거 처리가 된 것이다.
			// 따라서, 제거가 되면서 리스너를 정리하고 ( 이 경우에는 코드에서 접근이 끊긴 상태다. 따라서 다시 붙이지 않으면 비트맵이 쫓겨나면서 리스너 받을 기회가 없다.)
			// 메모리가 해제되었다는 통보을 받아야 한다.( 해제시킨 뒤에 정정처리를 해야하니까.. )
			mObserverManager.notifyEntryRemovedAndClearObserver( this, aHolder);
		} else {
			// 비트맵 업 실패로 인해서 "업" 대기 큐에서 삭제 "업" 작업이 중간에 실패함(즉, 아무것도 하지 않고 바로 삭제가 요청된 것이 아닌 상태이다. )
			// 따라서, 그냥 내부 결과 핸들러에서 "cancel"이벤트를 등록해주고 리스너는 유지한다. ( 정상적으로 해제 되도록 ) 
			mObserverManager.notifyCancelAndClearObserver( this, aHolder);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Stops the pool when the factory is collected, so the pool's threads do not outlive it.
		mTaskManager.shutdown();
		super.finalize();
	}
}
