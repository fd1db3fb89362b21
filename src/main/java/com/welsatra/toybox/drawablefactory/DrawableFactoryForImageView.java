/*
 * Ties drawable creation to an ImageView. download first cancels whatever drawable the view's tag
 * holds, then asks the base factory for a new one, wrapping the caller's listener in
 * InnerBitmapStatusListener. The view's tag is the shared state: the prepare callback stores the
 * new drawable there, and every later callback compares its drawable with the tag. A result that
 * arrives after the view has moved on to another request therefore leaves the view alone.
 * cancelDownload releases the tagged drawable and clears both the tag and the shown image.
 */
package com.welsatra.toybox.drawablefactory;

import android.content.Context;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;

public class DrawableFactoryForImageView extends DrawableFactory {

	/**
	 * Updates the ImageView first, then forwards each event to the caller's listener when one was
	 * given.
	 */
	private class InnerBitmapStatusListener implements BitmapStatusListener {

		private ImageView imageView;
        private BitmapStatusListener listener;

		public InnerBitmapStatusListener( final ImageView aImageView, final BitmapStatusListener aListener) {
			imageView = aImageView;
            listener = aListener;
		}

		/**
		 * Storing the drawable in the tag is what lets extractDrawable, cancelDownload and the
		 * other callbacks find the current request for this view.
		 */
		@Override
		public void onPrepareCreate( final DrawableFactory factory, final BitmapHolderDrawable drawable) {
			// 이곳에서 이미지뷰에 대한 처리를 일단하고 @DrawableFactory.recycleXXX(drawable)를 사용하면
            // 이미지 삭제도 처리가 된다.
			imageView.setTag( drawable);
            if( listener != null) {
                listener.onPrepareCreate( factory, drawable);
            }
		}

		@Override
		public void onCompleteCreate( final DrawableFactory factory, final BitmapHolderDrawable drawable, final boolean complete) {
            // 이미 테스크 실행이 못따라가서 다른 drawable을 생성할 수도 있다.
            final BitmapHolderDrawable oldDrawable = extractDrawable( imageView);
            // Only the drawable still held in the tag is shown. If drawable A's task completes
            // after download has put drawable B in the tag, A does not match and the view keeps B.
            if ( oldDrawable != null && oldDrawable == drawable) imageView.setImageDrawable( drawable);
            if( listener != null) {
                listener.onCompleteCreate( factory, drawable, complete);
            }
		}

		@Override
		public void onCancelCreate( final DrawableFactory factory, final BitmapHolderDrawable drawable) {
            // 이미 테스크 실행이 못따라가서 다른 drawable을 생성할 수도 있다.
            final BitmapHolderDrawable oldDrawable = extractDrawable( imageView);
		    // The tag is cleared only when it still names this drawable, so a newer request's tag
		    // survives a stale cancel.
		    if ( oldDrawable != null && oldDrawable == drawable)
                imageView.setTag( null);
            if( listener != null) {
                listener.onCancelCreate( factory, drawable);
            }
		}

		@Override
		public void onFailCreate( final DrawableFactory factory, final BitmapHolderDrawable drawable, final Exception e) {
            // 이미 테스크 실행이 못따라가서 다른 drawable을 생성할 수도 있다.
            final BitmapHolderDrawable oldDrawable = extractDrawable( imageView);
		    // Uses the same tag check as cancel, so a stale failure cannot clear a newer request's
		    // tag.
		    if ( oldDrawable != null && oldDrawable == drawable)
                imageView.setTag( null);
			if( listener != null) {
                listener.onFailCreate( factory, drawable, e);
            }
		}
	}
	
	public void download( final String key, final ImageView imageView) {
		download( key, imageView, null);
	}
	
	public void download( final String key, final ImageView imageView, final BitmapStatusListener listener) {
		// An empty key returns without cancelling the current download; a null key still goes on
		// to create.
		if( imageView == null || ( key != null && key.length() == 0) ) 
			return;
		// Cancelling before create releases the previous drawable and blanks the view, so the old
		// image is not shown while the new one loads.
		cancelDownload( imageView);
		create( imageView.getContext(), key, new InnerBitmapStatusListener( imageView, listener));
	}

    public void downloadWithExtra( final String key, final ImageView imageView, final Object extra, final BitmapStatusListener listener) {
		if( imageView == null || ( key != null && key.length() == 0) ) 
			return;
		cancelDownload( imageView);
        createWithExtra( imageView.getContext(), key, extra, new InnerBitmapStatusListener( imageView, listener));
	}

    public void cancelDownload( final ImageView imageView) {
    	if ( imageView == null ) {
    		return;
    	}
        final BitmapHolderDrawable oldHodler = extractDrawable( imageView);
        // recycleMemoryIfNotUsed releases the drawable and drops its cache entry only if nothing
        // else holds it.
        if ( oldHodler != null) {
            // 참조용으로 ImageView에서 사용되었으므로 해제한다.
        	// 캔슬처리 되서 해제는 된다. 자세한 내용은 함수를 보자.
            recycleMemoryIfNotUsed( oldHodler);
        }

        // 새로운 확률로 생성하기 때문에 리스너는 이전 값을 등록하지 않는다.
		imageView.setTag( null);
		// 임시 해제 처리 ( 이로인해서 잘못된 이미지가 보여지는 현상 해결 )
		imageView.setImageDrawable( null);
	}
    
    static BitmapHolderDrawable extractDrawable( final ImageView imageview) {
    	final Object objectRef = imageview.getTag();
    	// instanceof is false for null, so both an empty tag and a foreign tag yield null.
    	if ( objectRef != null && objectRef instanceof BitmapHolderDrawable)
    		return (BitmapHolderDrawable) objectRef;
    	return null;
    }

	protected DrawableFactoryForImageView( final RequestBitmapWorker bitmapWorker,
                                            final boolean needRecycleOnRelease,
                                            final BitmapHolderMemCache cache, final ExecutorService service) {
        // Passing null makes the base constructor fall back to the default drawable creator.
        super( bitmapWorker, needRecycleOnRelease, cache, service, null);
	}

	protected DrawableFactoryForImageView( final RequestBitmapWrapperWorker bitmapWrapperWorker,
                                            final boolean needRecycleOnRelease,
                                            final BitmapHolderMemCache cache, final ExecutorService service) {
        super( bitmapWrapperWorker, needRecycleOnRelease, cache, service, null);
	}

    /**
     * Both onBuild methods pass the builder's recycle flag, cache and executor, and both
     * constructors pass no drawable creator.
     */
    public static class Builder extends DrawableFactoryBuilder<DrawableFactoryForImageView> {

        /**
         * Creates a new builder with the given worker.
         */
        public Builder( final Context context, final RequestBitmapWorker worker) {
            super( worker);
        }

        /**
         * Creates a new builder with the given worker.
         */
        public Builder( final Context context, final RequestBitmapWrapperWorker worker) {
            super( worker);
        }

        @Override
        DrawableFactoryForImageView onBuild( final RequestBitmapWorker bitmapWorker) {
            return new DrawableFactoryForImageView( bitmapWorker, mNeedRecycleBitmapOnRelease, mMemCache, mExecutor);
        }

        @Override
        DrawableFactoryForImageView onBuild( final RequestBitmapWrapperWorker bitmapWrapperWorker) {
            return new DrawableFactoryForImageView( bitmapWrapperWorker, mNeedRecycleBitmapOnRelease, mMemCache, mExecutor);
        }
    }

}
