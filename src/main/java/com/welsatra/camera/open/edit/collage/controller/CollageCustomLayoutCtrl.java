/*
 * Runs the collage's custom layout editing mode, where the user drags layout vertices and move
 * buttons to reshape photo frames. Entering the mode creates one handle ImageView for each movable
 * UnitPoint and each movable CollageMoveButton of the current layout model. It places them over an
 * inset copy of the collage view rect and shows a full-size grid view that strokes every frame
 * polygon. Touches flow through processTouchEvent. A drag mutates the tagged model object, pushes
 * the model back to the controller, redraws the grid and repositions the handles. init must run
 * before anything else because it creates the grid view that every other path dereferences.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.CollageMoveButton;
import com.welsatra.camera.open.edit.collage.model.CollagePhotoFrameModel;
import com.welsatra.camera.open.edit.collage.model.UnitPoint;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;
import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class CollageCustomLayoutCtrl
{
	/**
	 * Logs under the same logger as CollageCtrlImpl.
	 */
	protected static final LogObject LOG = CollageCtrlImpl.LOG;

	private ViewGroup parent;
	private Activity owner;
	/**
	 * Read by the grid view's draw, so grid lines appear only while this is true.
	 */
	private boolean customMode;
	private CollageCtrlImpl controller;
	private CollageLayoutView collageLayoutView;
	/**
	 * The collage area in parent coordinates that all UnitPoint conversions use. It changes only
	 * in setCustomMode, so the no-argument requestCustomLayout reuses the last value.
	 */
	private Rect collageLayoutRect = new Rect();
	/**
	 * Each handle's tag holds its UnitPoint, and each move button view's tag holds its
	 * CollageMoveButton. Layout and touch code read the model back through these tags.
	 */
	private ArrayList<ImageView> pointViews = new ArrayList<ImageView>();
	private ArrayList<ImageView> moveButtonViews = new ArrayList<ImageView>();
	/**
	 * Set on ACTION_DOWN to the handle under the finger, and cleared when the gesture ends.
	 */
	private ImageView focusedImageView;
	/**
	 * Last touch position for a move button drag, used to turn absolute touch positions into
	 * incremental deltas.
	 */
	private PointF moveStartedPoint = new PointF( 0, 0 );

	public void init( Activity activity, CollageCtrlImpl controller, ViewGroup parent, CollageLayoutView collageLayoutView )
	{
		this.owner = activity;
		this.parent = parent;
		this.controller = controller;
		this.collageLayoutView = collageLayoutView;
		// The grid view is added once and kept hidden. It sits below every handle added later,
		// because addView appends on top.
		this.gridLineView = new CollageGridLineView( activity );
		parent.addView( gridLineView );
		gridLineView.setVisibility( View.GONE );
	}

	public boolean isCustomMode()
	{
		return customMode;
	}
	
	boolean customModeInit;

	/**
	 * Enabling the mode rebuilds all handles from the current layout model before laying them out,
	 * so a switched layout gets matching handles. Disabling only hides the handles, leaves them in
	 * the parent and asks the collage view to lay itself out again.
	 */
	public void setCustomMode( boolean enable, Rect collageViewRect )
	{
		customModeInit =false;
		customMode = enable;
		if ( customMode )
		{
			resetPointViews();
			collageLayoutRect.set( collageViewRect );
			CollageModel collageModel = controller.getCollageModel();
			// shrink to the area inside the outer margin and half of the full line
			int inset = collageModel.getGridFulllineMarginPixel( false ) / 2 //
					+ collageModel.getGridOutlineMarginPixel( false );
			// For example, a full line margin of 11 px and an outline margin of 6 px give an inset
			// of 11/2 + 6 = 11, so a rect of 0,0,1000,1000 becomes 11,11,989,989.
			collageLayoutRect.inset( inset, inset );
			
			requestCustomLayout( collageLayoutRect );
		}
		else
		{
			hideChildPointViews();
			hideChildMoveButtonViews();
			gridLineView.setVisibility( View.GONE );
			collageLayoutView.requestCollageLayout();
		}
	}

	CollageLayoutModel getCollageLayoutModel()
	{
		return controller.getCurrentLayoutModel();
	}
	

	/**
	 * Point handles are added before move buttons, so move buttons draw above them.
	 */
	private void resetPointViews()
	{
		clearChildPointViews();
		clearChildMoveButtonViews();
		addChildPointViews();
		addChildMoveButtonViews();
	}

	private void clearChildPointViews()
	{
		for ( ImageView imageView : pointViews )
		{
			// removeViewInLayout detaches the view without requesting a layout. The requestLayout
			// calls in requestCustomLayout update the parent later.
			parent.removeViewInLayout( imageView );
		}
		pointViews.clear();
	}

	private void hideChildPointViews()
	{
		for ( ImageView imageView : pointViews )
		{
			imageView.setVisibility( View.INVISIBLE );
		}
		parent.invalidate();
	}

	private void clearChildMoveButtonViews()
	{
		for ( ImageView imageView : moveButtonViews )
		{
			parent.removeViewInLayout( imageView );
		}
		moveButtonViews.clear();
	}
	


	private void hideChildMoveButtonViews()
	{
		for ( ImageView imageView : moveButtonViews )
		{
			imageView.setVisibility( View.INVISIBLE );
		}
		parent.invalidate();
	}

	/**
	 * Only movable points get a handle, and each one gets its own recoloured icon drawable.
	 */
	private void addChildPointViews()
	{
		for ( UnitPoint point : getCollageLayoutModel().points )
		{
			if ( point.movable == false )
				continue;

			ImageView imageView = new ImageView( owner );
			Drawable drawable = owner.getResources().getDrawable( R.drawable.draw_icon );
			drawable = ResType.updateDrawableIfLayerDrawable( Option.DEEPCOPY, drawable, StyleGuide.FG01_10_80, StyleGuide.FG01_01 );

			imageView.setImageDrawable( drawable );
			parent.addView( imageView );

			// The cast assumes parent is a FrameLayout, so addView produced FrameLayout params.
			// Any other parent type throws ClassCastException here.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = drawable.getIntrinsicWidth();
			layoutParams.height = drawable.getIntrinsicHeight();
			// The handle stays hidden until requestCustomLayout gives it a position and makes it
			// visible.
			imageView.setVisibility( View.INVISIBLE );
			imageView.setTag( point );
			pointViews.add( imageView );
		}
	}

	private void addChildMoveButtonViews()
	{
		for ( CollageMoveButton moveButton : getCollageLayoutModel().moveButtons )
		{
			if ( moveButton.isMovable() == false )
				continue;

			ImageView imageView = new ImageView( owner );
			// The icon comes from the button's direction, so each arrow matches the way the button
			// moves.
			Drawable drawable = moveButton.getDirection().getDrawable( owner.getResources() );
			imageView.setImageDrawable( drawable );
			parent.addView( imageView );

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = drawable.getIntrinsicWidth();
			layoutParams.height = drawable.getIntrinsicHeight();
			imageView.setVisibility( View.INVISIBLE );
			imageView.setTag( moveButton );
			moveButtonViews.add( imageView );
		}
	}

	/**
	 * Used when the model changed outside a touch drag. It syncs the controller, redraws the grid
	 * and relays out every handle against the stored rect.
	 */
	public void requestCustomLayout()
	{
		controller.setCollageLayoutModel( getCollageLayoutModel(), false );
		gridLineView.invalidate();
		requestCustomLayout( collageLayoutRect );
	}
	
	// With a focused view only that move button stays visible; otherwise movedView hides all move buttons.
	private void requestCustomLayout( Rect collageLayoutRect, ImageView focusedView, boolean movedView )
	{
		// Every pass forces the grid view to fill the parent and makes it visible, because it
		// draws in the same coordinates as the handles.
		FrameLayout.LayoutParams  params = (FrameLayout.LayoutParams) gridLineView.getLayoutParams();
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		params.height = FrameLayout.LayoutParams.MATCH_PARENT;
		gridLineView.setLayoutParams( params );
		gridLineView.setVisibility( View.VISIBLE );
		
		// Collects every point handle's centre so that move buttons can avoid sitting on top of
		// them.
		List<PointF> pointList = new LinkedList<PointF>();
		for ( ImageView imageView : pointViews )
		{
			UnitPoint point = (UnitPoint) imageView.getTag();
			PointF centroid = point.convertToCoordinate( collageLayoutRect );
			pointList.add( centroid );
			adjustImageView( imageView, centroid );
			imageView.setVisibility( View.VISIBLE );
			imageView.requestLayout();
		}
		
		for ( ImageView imageView : moveButtonViews )
		{
			CollageMoveButton moveButton = (CollageMoveButton) imageView.getTag();
			UnitPoint firstPoint = moveButton.getDisplayFirstPoint();
			UnitPoint secondPoint = moveButton.getDisplaySecondPoint();
			
			PointF centroid = firstPoint.convertToCoordinate( collageLayoutRect );
			PointF secondCentroid = secondPoint.convertToCoordinate( collageLayoutRect );
			// The avoidance size is three quarters of the icon's larger side. A 48 by 40 icon
			// gives 48*3/4f = 36.
			float dpSize = Math.max( imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight() ) * 3/4f;
			// The button is centred on whatever CoordinateUtil returns from its first display
			// point, its second display point, all handle centres and that size.
			centroid = CoordinateUtil.adjustCentroidIfOverlapped( centroid, secondCentroid, pointList, dpSize );
			
			adjustImageView( imageView, centroid );
			imageView.requestLayout();
			// While a move button is dragged, only that button stays visible. While a point is
			// dragged, all move buttons are hidden. Otherwise they are all shown.
			if ( focusedView != null )
			{
				imageView.setVisibility( ( focusedView == imageView ) ? View.VISIBLE : View.INVISIBLE );
			}
			else
			{
				imageView.setVisibility( movedView ? View.INVISIBLE : View.VISIBLE );
			}
		}
	}
	
	/**
	 * The default layout pass, with no focused view and all move buttons visible.
	 */
	public void requestCustomLayout( Rect collageLayoutRect )
	{
		requestCustomLayout( collageLayoutRect, null, false );
	}

	/**
	 * Both points are reused for every touch event instead of being allocated each time.
	 */
	PointF currentF = new PointF();
	PointF deltaF = new PointF( 0, 0 );

	public void processTouchEvent( MotionEvent ev )
	{
		currentF.xPos = ev.getX();
		currentF.yPos = ev.getY();

		switch ( ev.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				// Point handles are tested first, so a point wins where it overlaps a move button.
				focusedImageView = findPointView( ev );
				if ( focusedImageView != null )
				{
					focusedImageView.setPressed( true );
					break;
				}

				focusedImageView = findMoveButtonView( ev );
				if ( focusedImageView != null )
				{
					// The start position is recorded only for move buttons. Point drags use
					// absolute touch positions.
					moveStartedPoint.set( currentF );
					focusedImageView.setPressed( true );
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if ( focusedImageView == null )
					return;

				Object obj = focusedImageView.getTag();
				boolean movedView = false;
				boolean pointMoved = false;
				
				if ( obj instanceof UnitPoint )
				{
					UnitPoint point = (UnitPoint) focusedImageView.getTag();
					// The model decides the point's final position from the raw touch and the
					// rect. The handle then follows the model's point, not the finger.
					point.movePointWithTick(  currentF, collageLayoutRect );
					PointF centroid = point.convertToCoordinate( collageLayoutRect ); 
					adjustImageView( focusedImageView, centroid );
					pointMoved = true;
				}
				else if ( obj instanceof CollageMoveButton )
				{
					CollageMoveButton moveButton = (CollageMoveButton) focusedImageView.getTag();
					deltaF.set( currentF );
					// The delta is the current position minus the last position. For example, a
					// last position of (100,200) and a current one of (112,195) give (12,-5).
					deltaF.offset( -moveStartedPoint.xPos, -moveStartedPoint.yPos );
					moveButton.updateAndApplyDelta( deltaF, collageLayoutRect  );
					movedView = true;
					// The start position advances by deltaF as it stands after
					// updateAndApplyDelta, so the next delta is measured from here rather than
					// from the down position.
					moveStartedPoint.offset( deltaF.xPos, deltaF.yPos );
				}
				// Every move pushes the changed model to the controller and repaints the grid, so
				// the frames follow the drag live.
				controller.setCollageLayoutModel( getCollageLayoutModel(), false );
				gridLineView.invalidate();
				// pointMoved is passed as movedView, which hides all move buttons during a point
				// drag.
				requestCustomLayout( collageLayoutRect, movedView ? focusedImageView:null, pointMoved );
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			// A second finger going down also ends the drag, just as lifting or cancelling does.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_CANCEL:
				if ( focusedImageView != null )
				{
					focusedImageView.setPressed( false );
				}
				else
				{
					// With no focused handle the gesture changed nothing, so the relayout and
					// overlay refresh are skipped.
					return;
				}

				requestCustomLayout( collageLayoutRect );
				controller.updateOverlayButtonUI();
				focusedImageView = null;
				break;
		}
	}

	/**
	 * Centres the view on the centroid through top-left margins. A 48 by 48 icon at (300,400) gets
	 * left 276 and top 376. Callers must request layout themselves.
	 */
	private void adjustImageView( ImageView imageView, PointF centroid )
	{
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		Drawable drawable = imageView.getDrawable();

		layoutParams.gravity = Gravity.TOP;
		layoutParams.width = drawable.getIntrinsicWidth();
		layoutParams.height = drawable.getIntrinsicHeight();
		layoutParams.leftMargin = (int) ( centroid.xPos - drawable.getIntrinsicWidth() / 2 );
		layoutParams.topMargin = (int) ( centroid.yPos - drawable.getIntrinsicHeight() / 2 );
	}

	private ImageView findPointView( MotionEvent e )
	{
		return findControlImageView( e, pointViews );
	}

	private ImageView findMoveButtonView( MotionEvent e )
	{
		return findControlImageView( e, moveButtonViews );
	}

	/**
	 * Hit-tests against each view's current layout bounds, in the same coordinates as the event,
	 * and returns the first match in list order. Visibility is not checked.
	 */
	private ImageView findControlImageView( MotionEvent e, List<ImageView> imageViews )
	{
		int x = (int) e.getX();
		int y = (int) e.getY();

		for ( ImageView imageView : imageViews )
		{
			Rect rect = new Rect( imageView.getLeft(), imageView.getTop(), imageView.getRight(), imageView.getBottom() );

			if ( rect.contains( x, y ) )
			{
				return imageView;
			}
		}

		return null;
	}

	CollageGridLineView gridLineView;

	/**
	 * The inner class reads customMode, the controller's current layout model and
	 * collageLayoutRect from the enclosing controller.
	 */
	class CollageGridLineView extends View
	{
		Paint paintGrindLine = new Paint();

		public CollageGridLineView( Context context )
		{
			super( context );
			int gridLineWidth = getResources().getDimensionPixelSize( R.dimen.collage_custom_layout_grid_line_width );
			paintGrindLine.setStrokeWidth( gridLineWidth );
			int lineColor = SkinHelper.getColorFromAttr( R.attr.color_p1_01 );
			paintGrindLine.setColor( lineColor );
			paintGrindLine.setAntiAlias( true );
			paintGrindLine.setDither( true );
		}

		@Override
		protected void dispatchDraw( Canvas canvas )
		{
			super.dispatchDraw(canvas);
		}

		@Override
		public void draw( Canvas canvas )
		{
			super.draw( canvas );
			// Outside custom mode the view draws nothing beyond its own background.
			if ( customMode == false )
				return;

			List<CollagePhotoFrameModel> frames = controller.getCurrentLayoutModel().frames;
			for ( CollagePhotoFrameModel frame : frames )
			{
				drawFrameLines( canvas, frame.getPolygonList() );
			}
		}

		private void drawFrameLines( Canvas canvas, ArrayList<UnitPoint> frame )
		{
			// Converts the polygon's unit points into the same inset rect the handles use, so the
			// lines meet the handle centres.
			ArrayList<PointF> pointList = CoordinateUtil.convertToCoordinatePointList( frame, collageLayoutRect );

			for ( int i = 0; i < pointList.size(); ++i )
			{
				PointF current = pointList.get( i );
				// Each edge runs from a vertex to the point CollectionUtil.getNextPoint returns
				// for its index.
				PointF next = CollectionUtil.getNextPoint( pointList, i );
				drawLine( canvas, current, next );
			}
		}

		private void drawLine( Canvas canvas, PointF a, PointF b )
		{
			canvas.drawLine( a.xPos, a.yPos, b.xPos, b.yPos, paintGrindLine );
		}

	}

}
