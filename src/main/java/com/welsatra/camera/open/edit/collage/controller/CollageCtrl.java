/*
 * Declares the contract for the collage editing controller: building and combining the collage
 * bitmap, lifecycle and saved state, results from camera, album, crop and palette gallery
 * activities, tap menu actions, grid and free layout margin setters, overlay and bottom menu
 * visibility, and layout model access. It extends BackPressable so the collage editor can take
 * part in back key handling. Implementations receive their collaborators through initController,
 * which takes the stamp controller, the edit layout holder and any saved instance state.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welsatra.camera.open.edit.collage.model.CollageGnbType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteType;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.camera.open.edit.collage.widget.CollageTapMenuDialog;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.TrashCtrl;
import com.welsatra.common.android.utils.attribute.BackPressable;

import java.util.ArrayList;

/**
 * The interface holds only abstract members, so every behaviour, ordering rule and null handling
 * is left to the implementing class.
 */
public interface CollageCtrl extends BackPressable
{
	void changeCustomMode( View photoCuttingButton );
	/**
	 * The source width and height are passed as plain ints, and the collage is returned as a new
	 * Bitmap, which the caller owns.
	 */
	Bitmap createCollageBitmap( int sourceWidth, int sourceHeight );
	/**
	 * Unlike createCollageBitmap, this draws into a caller-supplied canvas and bitmap, with the
	 * bitmap size passed separately as a Size.
	 */
	void combineCollage( Bitmap newBmp, Canvas canvas, Size bmpSize );
	void changeCollageLayoutBorder( ColorPaletteType colorPaletteType );
	void hideAllOverlayButtons();

	/**
	 * Takes no Bundle, unlike onSaveState, so it stands apart from the Android instance state path
	 * handled by onSaveState and onRestoreState.
	 */
	public void saveState();

	public CollageModel getCollageModel();
	
	public void initUriList( ArrayList<Uri> imageUriList );
	
	/**
	 * Only this activity result method receives the result code and returns a boolean, which lets
	 * the caller learn whether the result was consumed.
	 */
	public boolean onPaletteGalleryResult( int requestCode, int resultCode, Intent data );
	
	/**
	 * onActivated and onDeactivated are keyed by a CollageGnbType, so one controller serves
	 * several collage tabs.
	 */
	public void onActivated(CollageGnbType collageGnbType);
	
	public void changeNextCollageLayoutRatio();
	
	public void onDeactivated(CollageGnbType collageGnbType);
	
	public boolean isModifiedByUser();
	
	void showTapMenu( CollageTapMenuDialog.MenuRunFrom menuRunFrom, Point touchPoint );
	
	/**
	 * Two flags control cleanup: whether the user's photos are kept and whether state is reset.
	 */
	void cleanUp( boolean bSaveUserPhotos, boolean reset );
	
	public boolean isEditChanged();
		
	void applyScale( Matrix matrix );

	/**
	 * These setters take raw int seek values, and the implementation maps them to margins or
	 * corner radii for free or grid layouts.
	 */
	public void setFreeCornerRoundMargin(int cornerSeekValue);
	
	public void setFreeBorderMargin(int cornerSeekValue);
	
	public void setGridInlineMargin(int inlineSeekValue);
	
	public void setGridOutlineMargin(int outlineSeekValue);
	
	public void setGridFulllineMargin(int fulllineSeekValue);
	
	public void setGridCornerRound(int cornerSeekValue);
	
	public boolean isEdited();


	public void updateBottomMenuUI();

	public void onRestoreState( Bundle savedInstanceState );

	void onSaveState( Bundle savedInstanceState );

	public void onTapMenuTakePhotoFromCamera();

	/**
	 * The final modifiers on interface parameters have no effect on implementations, which may
	 * declare them either way.
	 */
	public void initController( final StampCtrl stampController, final EditLayoutHolder editLayoutHolder, final Bundle savedInstanceState );

	/**
	 * The camera, album and crop result methods take a request code and the result Intent but no
	 * result code.
	 */
	public void onCropActivityResult( int requestCode, Intent data );
	public void setBottomMenuUIVisible( boolean visible );
	public void onCameraActivityResult( int requestCode, Intent data);
	public void onAlbumActivityResult( int requestCode, Intent data);


	public void onTapMenuFlipPhoto();

	public void onTapMenuCuttingPhoto();

	public void onTapMenuResetPhoto();

	public void onTapMenuNewCollage();

	public void onTapMenuDeletePhoto();

	public void onTapMenuTakePhotoFromAlbum(boolean loadByIntent);
	

	public CollageLayoutModel getCurrentLayoutModel();
	
	public void setColorPaletteUiType(ColorPaletteUiType colorPaletteUiType);

	/**
	 * The boolean selects how the new layout model is applied. The custom layout controller passes
	 * false on every drag update.
	 */
	public void setCollageLayoutModel( CollageLayoutModel findToppers, boolean synch );

	public void leaveCustomModeIfNessary();

	public void setGestureListener( EditGestureListener editGestureListener);

	public void resetGridMenuSeekBar();

	public TrashCtrl getTrashController();

	public void saveLayoutTransformInfo();

	public boolean isCollageStampFocused();

	public void bringToFrontOverlayButtons();
	
	/**
	 * Re-declared from BackPressable. The boolean return reports whether the controller handled
	 * the back press.
	 */
	@Override
	public boolean onBackPressed();

	public void setVisibleFloatingSection(boolean visible);

	public void bringToFrontFloatingSection();

	public void showOverlayButtons();
}
